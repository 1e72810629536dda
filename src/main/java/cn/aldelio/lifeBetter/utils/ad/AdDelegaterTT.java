/*
 * Declares an empty class with no fields or methods.
 */
package cn.aldelio.lifeBetter.utils.ad;

public class AdDelegaterTT {
}
