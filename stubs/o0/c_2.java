// Stand-in for the TWINT payment SDK (served by no registry): the results of a payment or pairing.
package o0;

public enum c_2 {
    TW_B_SUCCESS,
    TW_B_APP_NOT_INSTALLED,
    TW_T_CODE_FORMAT_INVALID,
    TW_ANDROID_RESULT_HANDLER_IS_NULL,
    TW_B_ERROR
}
