package fr.landato.sleep.constans;

/**
 * Description API address management
 */

public class ApiConstants {

    /**
     * Authorized Request Header
     */
    public static final String KEY_ACCESS_TOKEN = "Authorization";

    /**
     * Server Address
     */
    public static String Base_Url = System.getProperty("sleep.server.url", "https://sleep-api.example");

    /**
     * Built once, when the class initialises, from whatever Base_Url holds at that moment.
     * Assigning a new Base_Url afterwards does not update this field, so it must be reassigned as
     * well. Base_Url must stay declared above it so it is set first.
     */
    public static String English_Url = Base_Url + "/en";

    /**
     * Follows the same one-time rule as English_Url. Every endpoint path below begins with a
     * slash, so each joins a language URL by plain concatenation. For example, French_Url +
     * Login_Url ends with "/fr/member/login".
     */
    public static String French_Url = Base_Url + "/fr";

    /**
     * Registration account server address
     */

    public static String Register_Url = "/member/register";

    /**
     * Load list address
     */
    public static String Load_Country_Url = "/country/load";

    /**
     * Forget Password Address
     */
    public static String Forget_Password_Url = "/member/ForgetPassword";

    /**
     * Download user photo address
     */
    public static String Download_User_Photo_Url = "/member/downloadPhoto";

    /**
     * Upload user photo address
     */
    public static String Upload_User_Photo_Url = "/member/uploadPhoto";

    /**
     * Edit user information address
     */
    public static String Edit_User_Info_Url = "/member/edit";

    /**
     * Change password address
     */
    public static String Change_Password_Url = "/member/changePassword";

    /**
     * Get the user's personal data address
     */
    public static String Get_User_Profile_Url = "/member/getProfile";

    /**
     * Determine the email address exists
     */
    public static String Email_Exists_Url = "/member/exists";

    /**
     * Login address
     */
    public static String Login_Url = "/member/login";

    /**
     * Uploading sleep data to the server
     */
    public static String Upload_SleepData_Url = "/sleepdata/uploaddata";

    /**
     * Get historical graphs for a single day
     */
    public static String Get_Daily_Data = "/sleepdata/getdailydata";

    /**
     * Get graphs of historical weeks
     */
    public static String Get_Weekly_Data = "/sleepdata/getweeklydata";

    /**
     * Get recent graphs
     */
    public static String Get_Recent_Daily_Data = "/sleepdata/getrecentdailydata";

    /**
     * Device Firmware Upgrade Detection Address
     */
    public static String Component_Check = "/fireware/check";

    /**
     * Firmware file download address
     */
    public static String Component_Downloadfile = "/fireware/downloadfile";

    /**
     * Add a bond between the App user and the pillow
     */
    public static String Memberanddevice_Create = "/memberanddevice/create";

    /**
     * Get the pillow list related to the APP user
     */
    public static String Memberanddevice_Getmemberdevice = "/MemberAndDevice/GetMemberDevice";

    /**
     * Delete the binding between the APP user and the pillow
     */
    public static String Memberanddevice_deleteDevice = "/memberanddevice/delete";

}
