package com.fentevo.rremsapp.base.SharedPrefsManager;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps four private preference files: "Candidate", "Empolyee", "OTPMobileNo" and "Attendance".
 * Every call reopens its file by name, so these names must match exactly wherever the files are
 * read or written. Absent strings come back as "" and absent flags as false, so an unset value
 * looks the same as an empty one.
 */
public class SharedPreferenceManager {

    /*
     Class Name : SharedPreferenceManager
     Logic : Class to handle SharedPreferences of the application.
     */
//-----------------Variable Declaration---------------//

    private Context context;

//-----------------Constructor Method---------------//

    public SharedPreferenceManager(Context context) {
        // Every method opens its file through this context, so it must stay usable for as long as
        // this manager is called.
        this.context = context;
    }
//-----------------Methods for Returning sharedPreference------//

    //To know the existence of sharedPreference of Canidate Data
    public boolean getSharedPreferenceExistence() {
        // Only parseJsonResult sets this to true, and only for a response without an "Error" key.
        // Clearing the Candidate file resets it to false.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean("Initialized", false);
    }
     //Method to get employee code from preference
    public String getEmpolyeeCode() {
        // Reads the "Empolyee" file, which this class never writes or clears, so these values
        // survive removeSharedPreference.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Empolyee", Context.MODE_PRIVATE);
        return  mSharedPreferences.getString("Ecode", "");
    }
    //Method to get employee password from preference
    public String getEmpolyeePassword() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Empolyee", Context.MODE_PRIVATE);
        return  mSharedPreferences.getString("Password", "");
    }


    //To know the existence of sharedPreference of Basic info of candidate
    public boolean getIsCandidateBasicInfoUpdateStatus() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        // Tests presence, not value, so a stored false would still read as true. parseJsonResult
        // only ever writes true, and clearing the file removes the key.
        return mSharedPreferences.contains("BasicInfoUpdateStatus");
    }

    //Method to get candidate code from preference
    public String getCandidateCode() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        // An empty result means the key was absent or the response held null or the text "null" in
        // any letter case.
        return mSharedPreferences.getString("CandidateCode", "");
    }

    //Method to get candidateID from preference
    public String getCandidateID() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        // Holds the decimal text of the response's integer, e.g. 1024 is stored as "1024".
        return mSharedPreferences.getString("CandidateID", "");
    }

    //Method to get candidate name from preference
    public String getCandidateName() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("CandidateName", "");
    }

    //Method to get candidate father name from preference
    public String getCandidateFatherName() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("FatherName", "");
    }

    //Method to get candidate date of birth from preference
    public String getCandidateDOB() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("DOB", "");
    }

    //Method to get candidate gender from preference
    public String getCandidateGender() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("Gender", "");
    }

    //Method to get candidate email from preference
    public String getCandidateEmail() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        // Filled from the response field "EMail", with a capital M.
        return mSharedPreferences.getString("Email", "");
    }

    //Method to get candidate address1 from preference
    public String getCandidateAddress1() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("Address1", "");
    }

    //Method to get candidate address2 from preference
    public String getCandidateAddress2() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("Address2", "");
    }

    //Method to get candidate statecode from preference
    public String getCandidateStateCode() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("StateCode", "");
    }

    //Method to get candidate citycode from preference
    public String getCandidateCityCode() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("CityCode", "");
    }

    //Method to get candidate appointmentURL from preference
    public String getAppointmentURL() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("AppointmentURL", "");
    }

    //Method to get candidate pincode from preference
    public String getCandidatePincode() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("Pincode", "");
    }

    //Method to get candidate contactno from preference
    public String getCandidateContactNo() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        // Filled from the response field "Mobile".
        return mSharedPreferences.getString("ContactNo", "");
    }

    //Method to get candidate alternateContactNo from preference
    public String getCandidateAlternateContactNo() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("AlternateContactNo", "");
    }

    //Method to get candidate permanentAddress from preference
    public String getCandidatePermanentAddress() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        // Filled from the response field "CorrespondenceAddress1".
        return mSharedPreferences.getString("PermanentAddress", "");
    }

    //Method to get candidate permenantPincode from preference
    public String getCandidatePermanentPincode() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        // Filled from the response field "CorrespondencePincode".
        return mSharedPreferences.getString("PermanentPincode", "");
    }

    //Method to get candidate permanentLandmark from preference
    public String getCandidatePermanentLandmark() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("PermanentLandmark", "");
    }

    //Method to get candidate presentAddress from preference
    public String getCandidatePresentAddress() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        // Filled from the response field "CorrespondenceAddress2".
        return mSharedPreferences.getString("PresentAddress", "");
    }

    //Method to get candidate presentPincode from preference
    public String getCandidatePresentPincode() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("PresentPincode", "");
    }

    //Method to get candidate presentLandmark from preference
    public String getCandidatePresentLandmark() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("PresentLandmark", "");
    }

    //Method to get candidate cityOfHiring from preference
    public String getCandidateCityOfHiring() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("CityOfHiring", "");
    }

    //Method to get candidate recruiterID from preference
    public String getCandidateRecruiterID() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("RecruiterID", "");
    }

    //Method to get candidate keySkillIDs from preference
    public String getCandidateKeySkillIDs() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("KeySkillIDs", "");
    }

    //Method to get candidate DLno from preference
    public String getCandidateDLNo() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("DLNo", "");
    }

    //Method to get candidate date of DL expiry from preference
    public String getCandidateDLExpiryDate() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("DLExpiryDate", "");
    }
    //Method to get candidateType from preference
    public String getCandidateType() {
            SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
            return mSharedPreferences.getString("CandidateType", "");

    }
    //Method to get candidateID_EMS from preference
    public String getCandidateID_EMS() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("CandidateID_EMS", "");
    }

    //Method to get the stored OTP mobile number.
    public String getOTPNo(){
        // OTP data sits in its own file, so clearing candidate data leaves it in place. Only
        // removeOTPMobileNoSharedPreference clears it.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("OTPMobileNo", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("MobileNo","");
    }

    //Method to get OTP as clear text.
    public String getClearOTP(){
        SharedPreferences mSharedPreferences = context.getSharedPreferences("OTPMobileNo", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("OTPClear","");
    }


    //This method used to get status of Aadhar card is scanned or not
    public boolean isAadharCardScanned(){
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        // Lives in the Candidate file, so removeSharedPreference resets it to false, including the
        // call at the start of every parseJsonResult.
        return mSharedPreferences.getBoolean("isAadharCardScanned",false);
    }

    //Method to get candidate AadharNumber from preference
    public String getAadharNumber() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("AadharNumber", "");
    }

    //Method to get candidate MarriageStatus from preference
    public String getMarriageStatus() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("MarriageStatus", "");
    }

    //Method to get candidate clietEmpCode from preference
    public String getClietEmpCode() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("ClientEmpCode", "");
    }

    //-------------------Methods to save and remove sharedPreference----------------------//

//Method to remove existing sharedPreference of Candidate Data
    public void removeSharedPreference() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
        // clear() drops every key in the file, including ones parseJsonResult never writes back,
        // such as "isAadharCardScanned" and "DLNo".
        SharedPreferences.Editor mSharedPreferencesEditior = mSharedPreferences.edit();
        mSharedPreferencesEditior.clear();
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        mSharedPreferencesEditior.commit();

    }

    //Method to remove existing sharedPreference of OTP
    public void removeOTPMobileNoSharedPreference() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("OTPMobileNo", Context.MODE_PRIVATE);
        // Clears the mobile number and the OTP text together.
        SharedPreferences.Editor mSharedPreferencesEditior = mSharedPreferences.edit();
        mSharedPreferencesEditior.clear();
        mSharedPreferencesEditior.commit();

    }


    /**
     * Replaces the Candidate file with fields from a server JSON response. The old data is removed
     * before parsing, so malformed JSON, an "Error" key or any failed field leaves the file empty
     * and getSharedPreferenceExistence false.
     */
    public void parseJsonResult(String cJsonResult) {
        JSONObject mJsonResponse;
        // Every listed field must be present, since getString and getInt throw JSONException on a
        // missing key. That skips the commit and drops all pending writes. CandidateID and
        // CandidateID_EMS must be numbers or numeric text, because getInt throws on null or other
        // text.
        try {
            //-----------Remove any Already saved preference-------------------//
            this.removeSharedPreference();
            //----------Assign response to @mJsonResponse object----------------//

            mJsonResponse = new JSONObject(cJsonResult);

            //---------------Check if jsonresponse contains "Error" tag------------//

            if (!mJsonResponse.has("Error")) {
                //---------------Write the response to SharedPreference-----------------//

                //---------------Get instance of SharePreference------------//

                SharedPreferences mSharedPreferences = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE);
                // Puts only stage values in this editor, "Initialized" included. Nothing is
                // persisted unless every field parses and the single commit at the end runs.
                SharedPreferences.Editor mSharedPreferencesEditor = mSharedPreferences.edit();

                //---------------flag to check the initialization of sharedPreference-----------//
                mSharedPreferencesEditor.putBoolean("Initialized", true);

                //----------------flag to check the BasicInfoUpdateStatus------------------//

                mSharedPreferencesEditor.putBoolean("BasicInfoUpdateStatus", true);

                //---------------CandidateCode--------------------------//

                mSharedPreferencesEditor.putString("CandidateCode", mJsonResponse.getString("CandidateCode").equalsIgnoreCase("null") ? "" : mJsonResponse.getString("CandidateCode"));

                //---------------CandidateID-----------------------//

                mSharedPreferencesEditor.putString("CandidateID", String.valueOf(mJsonResponse.getInt("CandidateID")).equalsIgnoreCase("null") ? "" : String.valueOf(mJsonResponse.getInt("CandidateID")));

                //---------------CandidateID_EMS-----------------------//

                mSharedPreferencesEditor.putString("CandidateID_EMS", String.valueOf(mJsonResponse.getInt("CandidateID_EMS")).equalsIgnoreCase("null") ? "" : String.valueOf(mJsonResponse.getInt("CandidateID_EMS")));


                //---------------CandidateName----------------------------//

                mSharedPreferencesEditor.putString("CandidateName", mJsonResponse.getString("CandidateName").equalsIgnoreCase("null") ? "" : mJsonResponse.getString("CandidateName"));

                //---------------FatherName----------------------------//

                mSharedPreferencesEditor.putString("FatherName", mJsonResponse.getString("FatherName").equalsIgnoreCase("null") ? "" : mJsonResponse.getString("FatherName"));

                //---------------DOB----------------------------//

                mSharedPreferencesEditor.putString("DOB", mJsonResponse.getString("DOB").equalsIgnoreCase("null") ? "" : mJsonResponse.getString("DOB"));

                //---------------Gender-------------------------//

                mSharedPreferencesEditor.putString("Gender", mJsonResponse.getString("Gender").equalsIgnoreCase("null") ? "" : mJsonResponse.getString("Gender"));

                //---------------Email-----------------------//

                mSharedPreferencesEditor.putString("Email", mJsonResponse.getString("EMail").equalsIgnoreCase("null") ? "" : mJsonResponse.getString("EMail"));

                //---------------ContactNo-------------------//

                mSharedPreferencesEditor.putString("ContactNo", mJsonResponse.getString("Mobile").equalsIgnoreCase("null") ? "" : mJsonResponse.getString("Mobile"));

                //-----Permanant address-----//

                mSharedPreferencesEditor.putString("PermanentAddress", mJsonResponse.getString("CorrespondenceAddress1").equalsIgnoreCase("null") ? "" : mJsonResponse.getString("CorrespondenceAddress1"));

                //-----Permanent pincode-----//

                mSharedPreferencesEditor.putString("PermanentPincode", mJsonResponse.getString("CorrespondencePincode").equalsIgnoreCase("null") ? "" : mJsonResponse.getString("CorrespondencePincode"));

                //----Present Address-------//

                mSharedPreferencesEditor.putString("PresentAddress", mJsonResponse.getString("CorrespondenceAddress2").equalsIgnoreCase("null") ? "" : mJsonResponse.getString("CorrespondenceAddress2"));

                //---Client emp code---//
                mSharedPreferencesEditor.putString("ClientEmpCode", mJsonResponse.getString("ClientEmpCode").equalsIgnoreCase("null") ? "" : mJsonResponse.getString("ClientEmpCode"));

                //--------citycode-----------------//
                mSharedPreferencesEditor.putString("CityCode", mJsonResponse.getString("CityCode").equalsIgnoreCase("null") ? "" : mJsonResponse.getString("CityCode"));

                //---------statecode--------------//
                mSharedPreferencesEditor.putString("StateCode", mJsonResponse.getString("StateCode").equalsIgnoreCase("null") ? "" : mJsonResponse.getString("StateCode"));

                //--- Appointment URL---//
                mSharedPreferencesEditor.putString("AppointmentURL", mJsonResponse.getString("AppointmentURL").equalsIgnoreCase("null") ? "" : mJsonResponse.getString("AppointmentURL"));

                //--------To Check For CandidateType-----------//
                mSharedPreferencesEditor.putString("CandidateType",mJsonResponse.getString("CandidateType").equalsIgnoreCase("null") ? "" : mJsonResponse.getString("CandidateType"));

                //--------To Check For AadharNumber-----------//

                    mSharedPreferencesEditor.putString("AadharNumber",mJsonResponse.getString("AadharNumber").equalsIgnoreCase("null") ? "" : mJsonResponse.getString("AadharNumber"));

                //--------Commit Result-------------------//

                mSharedPreferencesEditor.commit();


            }
        } catch (JSONException e) {

            // The failure is only logged, so callers learn of it by checking
            // getSharedPreferenceExistence.
            e.printStackTrace();
        }
    }

    /**
     * Returns "OUT" when nothing has been stored or after removeAttendanceSharedPreference.
     */
    public String getAttendance(){

        SharedPreferences mSharedPreferences =
                context.getSharedPreferences("Attendance", Context.MODE_PRIVATE);
      return  mSharedPreferences.getString("attend", "OUT");

    }

    public void setAttendance(String attend){
        // A null argument is ignored and the previous value stays. Any other text, "" included, is
        // stored as given.
        if (attend!=null) {

            SharedPreferences mSharedPreferences =
                    context.getSharedPreferences("Attendance", Context.MODE_PRIVATE);
            SharedPreferences.Editor mSharedPreferencesEditor = mSharedPreferences.edit();

            mSharedPreferencesEditor.putString("attend", attend);

            //--------Commit Result-------------------//

            mSharedPreferencesEditor.commit();
        }

    }

    //Method to remove existing sharedPreference of Attendance
    public void removeAttendanceSharedPreference(){
        SharedPreferences mSharedPreferences =
                context.getSharedPreferences("Attendance", Context.MODE_PRIVATE);
        SharedPreferences.Editor mSharedPreferencesEditor = mSharedPreferences.edit();
        // Afterwards getAttendance reports "OUT" again.
        mSharedPreferencesEditor.clear();
        mSharedPreferencesEditor.commit();
    }

}
