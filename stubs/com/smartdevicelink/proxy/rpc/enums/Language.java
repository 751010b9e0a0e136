// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc.enums;

public enum Language
{
    EN_US, ES_MX, DE_DE, ES_ES, RU_RU, TR_TR, FR_FR, IT_IT, PT_PT, NL_NL, ZH_CN, JA_JP, KO_KR, PT_BR
}
