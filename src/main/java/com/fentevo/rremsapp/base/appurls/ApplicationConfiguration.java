/*
 * Holds the app's static settings: the service root, the web-service endpoint and namespace built
 * from it, the app version, several SMS sender names, a connection name and the request token.
 * Every field is read through a static getter, and only the third sender name also has a setter.
 */
package com.fentevo.rremsapp.base.appurls;

public class ApplicationConfiguration
{
    // The service's address: the system property "rremsapp.server" (a run or test points it at the stand-in).
    private static String Server = System.getProperty("rremsapp.server", "https://beta.service-host.example/ClientApp");
    /**
     * Built once when the class loads from whatever Server held then, so the server must be chosen
     * before this class is first touched.
     */
    private static String URL = Server + "/HRMgmtWebService/EMSWebService.asmx";
    private static String NAMESPACE = "http://service-host.example/";

    private static String AppVersion = "1.0.1.1";

    private static String SMSSenderName1 = "AM-APPSMS";
    private static String SMSSenderName2 = "AD-APPSMS";
    private static String SMSSenderName3 = "IM-APPSMS";
    private static String SMSSenderName4 = "APPSMS";
    private static String CCode = "ConnectionStringName";
    /**
     * Sent as the "Token" header by requests such as the one in the leave application detail
     * report dialog.
     */
    private static String Token = "YOUR_API_TOKEN";

    public static String getSMSSenderName3()
    {
        return SMSSenderName3;
    }

    /**
     * Because the field is static, the new value is seen by every later caller in the process.
     */
    public static void setSMSSenderName3(String SMSSenderName3)
    {
        ApplicationConfiguration.SMSSenderName3 = SMSSenderName3;
    }

    public static String GetNameSpace()
    {
        return NAMESPACE;
    }

    public static String GetServer()
    {
        return Server;
    }

    public static String GetURL()
    {
        return URL;
    }

    public static String GetCCode()
    {
        return CCode;
    }

    public static String GetToken()
    {
        return Token;
    }

    public static String getAppVersion()
    {
        return AppVersion;
    }

    public static String getSMSSenderName1()
    {
        return SMSSenderName1;
    }

    public static String getSMSSenderName2()
    {
        return SMSSenderName2;
    }

    public static String getSMSSenderName4()
    {
        return SMSSenderName4;
    }
}
