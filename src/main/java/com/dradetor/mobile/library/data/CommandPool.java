/*
 * Collects app-wide constants: integer result codes, fixed strings and lookup arrays of Chinese
 * time and day labels. The class has no state or methods.
 */
package com.dradetor.mobile.library.data;

public class CommandPool {

    public final static String threeHyperString = "https://app-service.example/common/3hyper";

    public static final int register = 1001, closeAndReset = 1002;

    public static final int CRMGetBSListSuccess = 8013,//血糖
            CRMGetBPListSuccess = 8016,//血壓
            CRMGetBMIListSuccess = 8019;//體重身高

    public static final String remindNotificationString = "notification content",//notification內容
            intenType = "Intent.Flag";

    public static final int GetDmSuccess = 9010,GetDmFalse = 9011;

    public static final int GetMemoAndTeamFinish = 9009;

    public static final int ADisReady = 99013;

    public static final String NETWORK_ERR_MSG = "發生不明錯誤，可能是網路問題，請稍後再試。";

    //時間詞彙
    public static final String[] timeList={"上午","下午","晚上"};

    public static final String[] dayList ={"一","二","三","四","五","六","七","八","九","十"};

    /**
     * Index 0 is empty so lookups start at 1, and entries 1 and 8 both hold Sunday's label.
     */
    public static final String[] weekday = {"","星期日","星期一","星期二","星期三","星期四","星期五","星期六","星期日"};

    public static final String SOAP_CER_FILE_NAME = "";


    public static final String FlurryID = "YOUR_FLURRY_API_KEY";

    public static final String  FCMSERVER_URL = "http://push-server.example:11905/APNSupporter/GetToken";
}
