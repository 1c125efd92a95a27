/*
 * Builds SOAP 1.1 requests with ksoap2 for a .NET-style web service and returns each reply as a
 * string. Every public method follows the same steps: create a SoapObject for the operation, add
 * Token and CCode, add its own elements, attach the request to an envelope, post it to the
 * configured URL with a SOAPAction of namespace plus operation name, and read back a primitive
 * response. Endpoint settings are static fields read once from ApplicationConfiguration. Each
 * method writes its result into the one static JSONRESPONSE before returning it, so a method that
 * fails before sending returns whatever the previous call left there.
 */
package com.fentevo.rremsapp.base.webservices;

import android.util.Log;

import com.fentevo.rremsapp.base.appurls.ApplicationConfiguration;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceCall {

    /**
     * NAMESPACE, URL, SOAP_ACTION and AppVersion are copied from ApplicationConfiguration once,
     * when the class is first initialized, and every later call reuses those copies.
     */
    private static String NAMESPACE = ApplicationConfiguration.GetNameSpace();
    private static String URL = ApplicationConfiguration.GetURL();
    /**
     * Holds the same namespace as NAMESPACE. Each call appends its operation name to form the
     * SOAPAction, so namespace N with operation login gives N followed by login.
     */
    private static String SOAP_ACTION = ApplicationConfiguration.GetNameSpace();
    private static String AppVersion = ApplicationConfiguration.getAppVersion();
    /**
     * One field is shared by all methods. A successful call stores the response text, a failed
     * send stores the exception message, and the value stays until the next call of any method
     * overwrites it.
     */
    private static String JSONRESPONSE = "";

    /**
     * Serves the generic procedure calls made by ServiceRequestResponse.getJSONString. MethodName
     * names both the request element and the SOAPAction suffix, while ProcedureName travels as an
     * ordinary element. Each non-null array becomes a wrapper element with one child per entry.
     * The arrays are not checked against each other for length.
     */
    public static String WebServiceOperation(String MethodName, String Token,
                                             String CCode, String ProcedureName, String[] ParamKey,
                                             String[] ParamValue,String[] ParamImageKey,String[] ParamImageValue) {

        try {
            SoapObject request = new SoapObject(NAMESPACE, MethodName);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet switches ksoap2 to the serialization style that .NET services expect for the
            // request body.
            envelope.dotNet = true;
            // Token, CCode and ProcedureName are always added first, in that order, ahead of any
            // array wrappers.
            PropertyInfo token = new PropertyInfo();
            token.setName("Token");
            token.setValue(Token);
            token.setType(String.class);
            request.addProperty(token);
            PropertyInfo cCode = new PropertyInfo();
            cCode.setName("CCode");
            cCode.setValue(CCode);
            cCode.setType(String.class);
            request.addProperty(cCode);
            PropertyInfo procedureName = new PropertyInfo();
            procedureName.setName("ProcedureName");
            procedureName.setValue(ProcedureName);
            procedureName.setType(String.class);
            request.addProperty(procedureName);
            // Each key becomes a child element named string inside a ParamKey wrapper, in array
            // order. For example, keys {a, b} yield ParamKey holding string a, then string b,
            // which is the shape of a .NET string array.
            if (ParamKey != null) {
                SoapObject parameterKey = new SoapObject(NAMESPACE,"ParamKey");
                for (String temp : ParamKey) {
                    PropertyInfo paramKey = new PropertyInfo();
                    paramKey.setName("string");
                    paramKey.setValue(temp);
                    paramKey.setType(String.class);
                    parameterKey.addProperty(paramKey);
                }
                PropertyInfo propertyInfoKey = new PropertyInfo();
                propertyInfoKey.setName("ParamKey");
                propertyInfoKey.setValue(parameterKey);
                propertyInfoKey.setType(String.class);
                request.addProperty(propertyInfoKey);
            }
            // The value wrapper is named ParamKValue, not ParamValue, and renaming it changes the
            // element the service receives. Values keep array order, so the nth value lines up by
            // position with the nth key.
            if (ParamValue != null) {
                SoapObject parameterKeyValue = new SoapObject(NAMESPACE,"ParamKValue");
                for (String temp : ParamValue) {
                    PropertyInfo paramValue = new PropertyInfo();
                    paramValue.setName("string");
                    paramValue.setValue(temp);
                    paramValue.setType(String.class);
                    parameterKeyValue.addProperty(paramValue);
                }
                PropertyInfo propertyInfoValue = new PropertyInfo();
                propertyInfoValue.setName("ParamKValue");
                propertyInfoValue.setValue(parameterKeyValue);
                propertyInfoValue.setType(String.class);
                request.addProperty(propertyInfoValue);
            }

            // The image keys and values repeat the same wrapper pattern under ParamImageKey and
            // ParamImageKeyValue. getJSONString supplies these only together with both text
            // arrays.
            if (ParamImageKey != null) {
                SoapObject soapImageParameterKey = new SoapObject(NAMESPACE,"ParamImageKey");
                for (String temp : ParamImageKey) {
                    PropertyInfo paramKey = new PropertyInfo();
                    paramKey.setName("string");
                    paramKey.setValue(temp);
                    paramKey.setType(String.class);
                    soapImageParameterKey.addProperty(paramKey);
                }
                PropertyInfo propertyInfoKey = new PropertyInfo();
                propertyInfoKey.setName("ParamImageKey");
                propertyInfoKey.setValue(soapImageParameterKey);
                propertyInfoKey.setType(String.class);
                request.addProperty(propertyInfoKey);
            }
            if (ParamImageValue != null) {
                SoapObject soapImagePrameterKeyValue = new SoapObject(NAMESPACE,"ParamImageKeyValue");
                for (String temp : ParamImageValue) {
                    PropertyInfo paramValue = new PropertyInfo();
                    paramValue.setName("string");
                    paramValue.setValue(temp);
                    paramValue.setType(String.class);
                    soapImagePrameterKeyValue.addProperty(paramValue);
                }
                PropertyInfo propertyInfoValue = new PropertyInfo();
                propertyInfoValue.setName("ParamImageKeyValue");
                propertyInfoValue.setValue(soapImagePrameterKeyValue);
                propertyInfoValue.setType(String.class);
                request.addProperty(propertyInfoValue);
            }

            // The base64 marshaller is registered on the envelope before the request is attached
            // as its body. After that, the request is posted to the static URL.
            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidTransportCall = new HttpTransportSE(URL);
            try {
                androidTransportCall.call(SOAP_ACTION + MethodName, envelope);
                // The response is cast to SoapPrimitive, which assumes the operation returns a
                // single simple value. A complex reply throws ClassCastException into the catch
                // below.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                JSONRESPONSE = response.toString();
            } catch (Exception ex) {
                // On a transport or parse failure, the caller receives the exception message
                // (possibly null) in place of JSON. The caller can tell the two apart only by the
                // content.
                JSONRESPONSE = ex.getMessage();
                Log.e("WebServiceOperation", ex.getMessage());
            }
        } catch (Exception ex) {
            // This outer catch covers errors raised while the request is being built. It only
            // logs, so JSONRESPONSE keeps whatever the previous call stored, and that value is
            // returned.
            Log.i("WebServiceOperation",ex.getMessage());
        }
        return JSONRESPONSE;
    }


    /**
     * Calls GetEncryptedUserCredentials with Token, CCode and ProcedureName, adding IMEINo and
     * Appversion only when each is non-empty. Failure handling matches WebServiceOperation.
     */
    public static String getEncryptedCredential(String Token,
                                                String CCode, String ProcedureName,String IMEINo) {

        try {
            SoapObject request = new SoapObject(NAMESPACE,
                    "GetEncryptedUserCredentials");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            PropertyInfo token = new PropertyInfo();
            token.setName("Token");
            token.setValue(Token);
            token.setType(String.class);
            request.addProperty(token);
            PropertyInfo cCode = new PropertyInfo();
            cCode.setName("CCode");
            cCode.setValue(CCode);
            cCode.setType(String.class);
            request.addProperty(cCode);
            PropertyInfo procedureName = new PropertyInfo();
            procedureName.setName("ProcedureName");
            procedureName.setValue(ProcedureName);
            procedureName.setType(String.class);
            request.addProperty(procedureName);
            // An empty IMEINo leaves the element out. A null IMEINo throws here; the outer handler
            // catches it, and the method returns the previously stored response without sending
            // anything.
            if (!IMEINo.equalsIgnoreCase("")) {
                PropertyInfo imeiNo = new PropertyInfo();
                imeiNo.setName("IMEINo");
                imeiNo.setValue(IMEINo);
                imeiNo.setType(String.class);
                request.addProperty(imeiNo);
            }
            // AppVersion is the static copy taken at class initialization. It is sent under the
            // element name Appversion, with a lower-case v.
            if (!AppVersion.equalsIgnoreCase("")) {
                PropertyInfo appVersion = new PropertyInfo();
                appVersion.setName("Appversion");
                appVersion.setValue(AppVersion);
                appVersion.setType(String.class);
                request.addProperty(appVersion);
            }

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidTransportCall = new HttpTransportSE(URL);
            try {
                // The SOAPAction is the namespace followed by GetEncryptedUserCredentials, the
                // same name used for the request element above.
                androidTransportCall.call(SOAP_ACTION + "GetEncryptedUserCredentials",
                        envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                JSONRESPONSE = response.toString();
            } catch (Exception ex) {
                JSONRESPONSE = ex.getMessage();
                Log.e("WebServiceOperation", ex.getMessage());
            }
        } catch (Exception ex) {
            Log.i("WebServiceOperation", ex.getMessage());
        }
        return JSONRESPONSE;
    }

    /**
     * Calls the sendSMSS operation. MobNo, OTPNo and smsType are each added only when non-null, so
     * a null argument drops its element rather than sending an empty one.
     */
    public static String sendSMS(String Token,
                                  String CCode, String mobileNo,String OTPNo,String smsType) {

        try {
            SoapObject request = new SoapObject(NAMESPACE,
                    "sendSMSS");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            PropertyInfo token = new PropertyInfo();
            token.setName("Token");
            token.setValue(Token);
            token.setType(String.class);
            request.addProperty(token);
            PropertyInfo cCode = new PropertyInfo();
            cCode.setName("CCode");
            cCode.setValue(CCode);
            cCode.setType(String.class);
            request.addProperty(cCode);
            if (mobileNo != null) {
                PropertyInfo MobNo = new PropertyInfo();
                MobNo.setName("MobNo");
                MobNo.setValue(mobileNo);
                MobNo.setType(String.class);
                request.addProperty(MobNo);
            }
            if (OTPNo != null) {
                PropertyInfo otpNoInfo = new PropertyInfo();
                otpNoInfo.setName("OTPNo");
                otpNoInfo.setValue(OTPNo);
                otpNoInfo.setType(String.class);
                request.addProperty(otpNoInfo);
            }
            if (smsType != null) {
                PropertyInfo smsTypeInfo = new PropertyInfo();
                smsTypeInfo.setName("smsType");
                smsTypeInfo.setValue(smsType);
                smsTypeInfo.setType(String.class);
                request.addProperty(smsTypeInfo);
            }

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidTransportCall = new HttpTransportSE(URL);
            try {
                // The action suffix sendSMSS repeats the request element name exactly, including
                // its spelling.
                androidTransportCall.call(SOAP_ACTION + "sendSMSS",
                        envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                JSONRESPONSE = response.toString();
            } catch (Exception ex) {
                // A failed send returns the exception message, not a JSON reply, so callers that
                // parse the result must expect non-JSON text.
                JSONRESPONSE = ex.getMessage();
                Log.e("WebServiceOperation", ex.getMessage());
            }
        } catch (Exception ex) {
            Log.i("WebServiceOperation", ex.getMessage());
        }
        return JSONRESPONSE;
    }

    /**
     * Calls the login operation with Token and CCode. userCode and password are added as string
     * elements only when non-null, so a null argument omits its element. The response text is
     * returned exactly as received.
     */
    public static String login(String Token,
                                 String CCode, String userCode,String password) {

        try {
            SoapObject request = new SoapObject(NAMESPACE,
                    "login");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            PropertyInfo token = new PropertyInfo();
            token.setName("Token");
            token.setValue(Token);
            token.setType(String.class);
            request.addProperty(token);
            PropertyInfo cCode = new PropertyInfo();
            cCode.setName("CCode");
            cCode.setValue(CCode);
            cCode.setType(String.class);
            request.addProperty(cCode);
            if (userCode != null) {
                PropertyInfo userCodes = new PropertyInfo();
                userCodes.setName("userCode");
                userCodes.setValue(userCode);
                userCodes.setType(String.class);
                request.addProperty(userCodes);
            }
            if (password != null) {
                PropertyInfo passwords = new PropertyInfo();
                passwords.setName("password");
                passwords.setValue(password);
                passwords.setType(String.class);
                request.addProperty(passwords);
            }

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidTransportCall = new HttpTransportSE(URL);
            try {
                // The SOAPAction is the namespace plus login, matching the operation name given to
                // the request object.
                androidTransportCall.call(SOAP_ACTION + "login",
                        envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                JSONRESPONSE = response.toString();
            } catch (Exception ex) {
                JSONRESPONSE = ex.getMessage();
                Log.e("WebServiceOperation", ex.getMessage());
            }
        } catch (Exception ex) {
            // Errors raised while building the request are only logged here, so login then returns
            // the stored result of the previous call.
            Log.i("WebServiceOperation", ex.getMessage());
        }
        return JSONRESPONSE;
    }

    /**
     * Calls changePassword, adding each of the four employee and password arguments only when it
     * is non-null. They are added in the order empCode, empID, oldPassword, newPassword, after
     * Token and CCode.
     */
    public static String changePassword(String Token,
                                               String CCode, String empCode,String empID,String oldPassword,String newPassword) {

        try {
            SoapObject request = new SoapObject(NAMESPACE,
                    "changePassword");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            PropertyInfo token = new PropertyInfo();
            token.setName("Token");
            token.setValue(Token);
            token.setType(String.class);
            request.addProperty(token);
            PropertyInfo cCode = new PropertyInfo();
            cCode.setName("CCode");
            cCode.setValue(CCode);
            cCode.setType(String.class);
            request.addProperty(cCode);
            // Element names here are empCode, empID, oldPassword and newPassword.
            if (empCode != null) {
                PropertyInfo empCodeInfo = new PropertyInfo();
                empCodeInfo.setName("empCode");
                empCodeInfo.setValue(empCode);
                empCodeInfo.setType(String.class);
                request.addProperty(empCodeInfo);
            }
            if (empID != null) {
                PropertyInfo empIDInfo = new PropertyInfo();
                empIDInfo.setName("empID");
                empIDInfo.setValue(empID);
                empIDInfo.setType(String.class);
                request.addProperty(empIDInfo);
            }
            if (oldPassword != null) {
                PropertyInfo oldPasswordInfo = new PropertyInfo();
                oldPasswordInfo.setName("oldPassword");
                oldPasswordInfo.setValue(oldPassword);
                oldPasswordInfo.setType(String.class);
                request.addProperty(oldPasswordInfo);
            }
            if (newPassword != null) {
                PropertyInfo newPasswordInfo = new PropertyInfo();
                newPasswordInfo.setName("newPassword");
                newPasswordInfo.setValue(newPassword);
                newPasswordInfo.setType(String.class);
                request.addProperty(newPasswordInfo);
            }

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidTransportCall = new HttpTransportSE(URL);
            try {
                // The action suffix repeats the operation name used when the request object was
                // constructed.
                androidTransportCall.call(SOAP_ACTION + "changePassword",
                        envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                JSONRESPONSE = response.toString();
            } catch (Exception ex) {
                JSONRESPONSE = ex.getMessage();
                Log.e("WebServiceOperation", ex.getMessage());
            }
        } catch (Exception ex) {
            Log.i("WebServiceOperation", ex.getMessage());
        }
        // Callers receive the response text, an exception message or the prior call's value, and
        // nothing here distinguishes among them.
        return JSONRESPONSE;
    }
}
