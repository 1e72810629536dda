// Stand-in for the Oneway ad SDK (mobi.oneway.export): only used as a callback parameter type.
package mobi.oneway.export.enums;

public enum OnewayAdCloseType {
    COMPLETED
}
