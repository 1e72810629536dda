/*
 * Holds the application id as a shared public string constant.
 */
package cn.aldelio.lifeBetter.constant;

public class ConstantMain {

    public static final String APP_ID = "YOUR_APP_ID";

}
