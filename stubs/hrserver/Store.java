// Stand-in for the HR web service's database and business rules: an in-memory store seeded from seed.json that
// computes every REST and SOAP answer (and the PDF files) from its data and the request. All access is synchronized.
package hrserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class Store
{
    private static final String TOKEN = "YOUR_API_TOKEN";
    private static final DateTimeFormatter DATE = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("dd-MMM-yyyy").toFormatter(Locale.ENGLISH);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm", Locale.ENGLISH);
    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July", "August",
            "September", "October", "November", "December"};
    private static final String[] LOGIN_KEYS = {"CandidateCode", "CandidateID", "CandidateID_EMS", "CandidateName",
            "FatherName", "DOB", "Gender", "EMail", "Mobile", "CorrespondenceAddress1", "CorrespondencePincode",
            "CorrespondenceAddress2", "ClientEmpCode", "CityCode", "StateCode", "AppointmentURL", "CandidateType", "AadharNumber"};
    private static final String[] SMS_KEYS = {"CandidateCode", "CandidateID", "CandidateName", "FatherName", "DOB", "Mobile",
            "AlternateContactNo", "PermanentAddress", "PermanentPincode", "PermanentLandmark", "PresentAddress",
            "PresentPincode", "PresentLandmark", "CityOfHiring", "RecruiterID", "JobSkils", "CityCode", "StateCode", "DLNo",
            "DLExpiryDate", "AppointmentURL", "CandidateType", "AadharNumber"};
    /** saveUpdateCandidateBasicInfo form field -> person field. */
    private static final String[][] PROFILE_FIELDS = {{"CANIDATE_NAME", "CandidateName"}, {"FATHER", "FatherName"},
            {"CONTACT_NO", "Mobile"}, {"ALTERNATE_CONTACT_NO", "AlternateContactNo"}, {"DOB", "DOB"},
            {"PERMANENT_ADDRESS", "PermanentAddress"}, {"PERMANENT_PINCODE", "PermanentPincode"},
            {"PERMANENT_LANDMARK", "PermanentLandmark"}, {"PRESENT_ADDRESS", "PresentAddress"},
            {"PRESENT_PINCODE", "PresentPincode"}, {"PRESENT_LANDMARK", "PresentLandmark"}, {"HIRING_CITY_CODE", "CityCode"},
            {"DLNO", "DLNo"}, {"DL_EXPIRY_DATE", "DLExpiryDate"}, {"RECRUITER_ID", "RecruiterID"},
            {"AADHARNO", "AadharNumber"}, {"Gender", "Gender"}, {"MarriageStatus", "MaritalStatus"},
            {"ClientEmpCode", "ClientEmpCode"}};
    private static final String[] JOB_KEYS = {"RefCode", "JobTitle", "JobDescription", "ExperienceYear", "ExperienceMonth",
            "JobType", "SalaryType", "EmploymentType", "FromSalary", "ToSalary", "NoOfVacancies", "Venue", "InterviewFrom",
            "InterviewTo"};

    private final JSONObject versions;
    private final JSONObject masters;
    private final JSONArray designations, people, jobs, notifications, queries, family, banks, payroll;
    private final JSONArray docs = new JSONArray(), leaves = new JSONArray(), refs = new JSONArray();
    private final JSONArray applications = new JSONArray(), resumes = new JSONArray(), attendance = new JSONArray();
    private final JSONArray sms = new JSONArray();
    private final Map<String, JSONObject> pdfs = new HashMap<String, JSONObject>();
    private final SecureRandom random = new SecureRandom();
    private int imageSeq = 100;

    Store(String seedJson) throws JSONException
    {
        JSONObject seed = new JSONObject(seedJson);
        versions = seed.getJSONObject("Versions");
        masters = seed.getJSONObject("Masters");
        designations = seed.getJSONArray("Designations");
        people = seed.getJSONArray("People");
        jobs = seed.getJSONArray("Jobs");
        notifications = seed.getJSONArray("Notifications");
        queries = seed.getJSONArray("Queries");
        family = seed.getJSONArray("Family");
        banks = seed.getJSONArray("Banks");
        payroll = seed.getJSONArray("Payroll");
    }

    // ------------------------------------------------------------------ entry points

    /** Answers one REST operation; null for an unknown operation. */
    synchronized String rest(String op, Map<String, String> in, String host) throws JSONException
    {
        String token = in.get("Token");
        if (token != null && !TOKEN.equals(token))
        {
            if (op.equals("changePassword") || op.equals("submitQuery"))
            {
                return state(false, "Invalid token.");
            }
            return op.equals("getEMSDataForMobile") || op.equals("getDesignation")
                    ? o("Error", "Invalid token.").toString() : error("Invalid token.");
        }
        switch (op)
        {
            case "getEMSDataForMobile": return emsData();
            case "login": return login(v(in, "UserCode"), v(in, "Password"), in.get("DeviceID"));
            case "forgetPassword": return forgetPassword(in);
            case "getAadharScannedInfo": return getAadharScannedInfo(in);
            case "aadharScannedInfo": return aadharScannedInfo(in);
            case "getEmployeeProfilePic": return getEmployeeProfilePic(in);
            case "updateProfilePic": return updateProfilePic(in);
            case "markAttendance": return markAttendance(in);
            case "changePassword":
                return changePassword(v(in, "EmpID"), v(in, "EmpCode"), v(in, "OldPassword"), v(in, "NewPassword"));
            case "getDeviceID": return getDeviceID(in);
            case "saveUpdateCandidateBasicInfo": return saveBasicInfo(in);
            case "getBankDetail": return getBankDetail(in);
            case "saveBankInfo": return saveBankInfo(in);
            case "getUserDocDetails": return getUserDocDetails(in);
            case "getDocumentImage": return getDocumentImage(in);
            case "saveCandidateDocumentDetails": return saveDocument(in);
            case "getEmployeeFamilyDetail": return getFamily(in);
            case "saveFamilyInfo": return saveFamily(in);
            case "deleteFamilyInfo": return deleteFamily(in);
            case "getESICPFInfo": return getEsicPf(in);
            case "leaveEntry": return leaveEntry(in);
            case "getLeaveReport": return getLeaveReport(in);
            case "getLeaveApplictionDetailReport": return getLeaveDetail(in);
            case "getNotificationData": return getNotifications(in);
            case "submitQuery": return submitQuery(in);
            case "getVoiceOfAssociateData": return getQueries(in);
            case "getDownLoadURLS": return getDownloadUrl(in, host);
            case "getDesignation": return o("DesignationMaster", designations).toString();
            case "saveEmployeeReference": return saveReference(in);
            case "getEmployeeReferenceDetail": return getReferences(in);
            case "getJobInfo": return getJobs(in);
            case "applyJob": return applyJob(in);
            case "uploadResume": return uploadResume(in);
            default: return null;
        }
    }

    /** Answers one SOAP method; the result is the JSON text the ASMX reply carries. */
    synchronized String soap(String method, Map<String, String> in, List<String> keys, List<String> values) throws JSONException
    {
        if (in.containsKey("Token") && !TOKEN.equals(in.get("Token")))
        {
            return error("Invalid token.");
        }
        switch (method)
        {
            case "GetJSONWithoutParam":
            case "GetJSONWithParam":
            case "GetJSONWithImageParam":
                if (!"SP_AndroidVersion".equals(v(in, "ProcedureName")))
                {
                    return error("Unknown procedure");
                }
                for (int i = 0; i < keys.size() && i < values.size(); i++)
                {
                    if (keys.get(i).replace("@", "").equalsIgnoreCase("Type") && !versions.optString(values.get(i)).isEmpty())
                    {
                        return arr(o("AndroidVersion", versions.optString(values.get(i))));
                    }
                }
                return "[]";
            case "sendSMSS": return sendSms(v(in, "MobNo"), v(in, "OTPNo"), v(in, "smsType"));
            case "login": return login(v(in, "userCode"), v(in, "password"), null);
            case "changePassword":
                return changePassword(v(in, "empID"), v(in, "empCode"), v(in, "oldPassword"), v(in, "newPassword"));
            default: return error("Unknown method");
        }
    }

    synchronized String lastOtp(String mobile)
    {
        for (int i = sms.length() - 1; i >= 0; i--)
        {
            JSONObject entry = sms.optJSONObject(i);
            if (entry.optString("MobNo").equals(mobile) && entry.has("OTPNo"))
            {
                return entry.optString("OTPNo");
            }
        }
        return null;
    }

    /** Renders the PDF published under this key from the current data, or null. */
    synchronized byte[] pdf(String key) throws JSONException
    {
        JSONObject doc = pdfs.get(key);
        JSONObject p = doc == null ? null : person(s(doc, "EmpID"));
        if (p == null)
        {
            return null;
        }
        String type = s(doc, "Type");
        List<String> lines = new ArrayList<String>();
        lines.add("Employee: " + s(p, "CandidateName") + " (" + s(p, "CandidateCode") + ")");
        lines.add("Employee ID: " + s(p, "CandidateID") + "    Client code: " + s(p, "ClientEmpCode"));
        String title;
        if (type.equals("PaySlip"))
        {
            int month = doc.getInt("Month"), year = doc.getInt("Year");
            JSONObject row = payRow(s(p, "CandidateID"), month, year);
            title = "Pay Slip - " + MONTHS[month - 1] + " " + year;
            long basic = row.optLong("Basic"), hra = row.optLong("HRA"), other = row.optLong("Other");
            long esic = row.has("ESIC") ? row.getJSONArray("ESIC").getLong(1) : 0;
            long pf = row.has("PF") ? row.getJSONArray("PF").getLong(1) : 0;
            lines.add("Document: Pay slip    Month/Year: " + month + "/" + year);
            lines.add("");
            lines.add("Basic: " + basic);
            lines.add("HRA: " + hra);
            lines.add("Other allowances: " + other);
            lines.add("Gross earnings: " + (basic + hra + other));
            lines.add("ESIC (employee share): " + esic);
            lines.add("PF (employee share): " + pf);
            lines.add("Total deductions: " + (esic + pf));
            lines.add("Net pay: " + (basic + hra + other - esic - pf));
        }
        else
        {
            String issued = p.getJSONObject("Letters").getString(type);
            boolean offer = type.equals("OfferLetter");
            title = offer ? "Offer Letter" : "Appointment Letter";
            LocalDate date = date(issued);
            lines.add("Document: " + title + "    Month/Year: " + (date == null ? "" : date.getMonthValue() + "/" + date.getYear()));
            lines.add("Date of issue: " + issued);
            lines.add("");
            lines.add("Dear " + s(p, "CandidateName") + ",");
            lines.add(offer ? "We are pleased to offer you employment with us." : "You are appointed with effect from " + issued + ".");
        }
        return Pdf.render(title, lines);
    }

    // ------------------------------------------------------------------ sign-in, profile

    private String emsData() throws JSONException
    {
        JSONObject out = new JSONObject(masters.toString());
        List<JSONObject> cities = list(out.getJSONArray("CityMaster"));
        Collections.sort(cities, new Comparator<JSONObject>()
        {
            @Override
            public int compare(JSONObject a, JSONObject b)
            {
                int byState = s(a, "StateCode").compareTo(s(b, "StateCode"));
                return byState != 0 ? byState : s(a, "DestinationName").compareToIgnoreCase(s(b, "DestinationName"));
            }
        });
        out.put("CityMaster", new JSONArray(cities));
        return out.toString();
    }

    private String login(String code, String password, String deviceId) throws JSONException
    {
        JSONObject p = personByCode(code);
        if (p == null || s(p, "Password").isEmpty() || !s(p, "Password").equals(password))
        {
            return arr(o("State", false, "Res", "Invalid employee code or password."));
        }
        if (deviceId != null)
        {
            p.put("DeviceID", deviceId.trim());
        }
        JSONObject out = o("State", true);
        record(p, LOGIN_KEYS, false, out);
        return arr(out);
    }

    private String forgetPassword(Map<String, String> in) throws JSONException
    {
        JSONObject p = personByCode(v(in, "TPCode"));
        if (p == null || s(p, "Password").isEmpty())
        {
            return error("Employee code not found.");
        }
        String password = String.format("%06d", random.nextInt(1000000));
        p.put("Password", password);
        String mobile = s(p, "Mobile");
        sms.put(o("MobNo", mobile, "Password", password, "smsType", "Password", "Time", LocalDateTime.now().format(TIME)));
        System.out.println("SMS to " + mobile + ": new password for " + s(p, "CandidateCode") + " is " + password);
        String masked = mobile.length() > 4 ? "XXXXXX" + mobile.substring(mobile.length() - 4) : mobile;
        return arr(o("Status", "A new password has been sent to your registered mobile number " + masked + "."));
    }

    private String sendSms(String mobile, String otp, String type) throws JSONException
    {
        sms.put(o("MobNo", mobile, "OTPNo", otp, "smsType", type, "Time", LocalDateTime.now().format(TIME)));
        System.out.println("SMS to " + mobile + " [" + type + "]: OTP " + otp);
        JSONObject p = null;
        for (JSONObject each : rows(people, "Mobile", mobile))
        {
            if (p == null || isCandidate(each))
            {
                p = each;
            }
        }
        if (p == null)
        {
            return error("Mobile number not registered");
        }
        if (!isCandidate(p))
        {
            return error("This number belongs to an employee. Please sign in with your employee code.");
        }
        return arr(record(p, SMS_KEYS, true, new JSONObject()));
    }

    private String getAadharScannedInfo(Map<String, String> in) throws JSONException
    {
        JSONObject p = person(v(in, "EmpID"));
        return p == null ? error("Record not found") : arr(o("IsAdharScanned", String.valueOf(p.optBoolean("IsAdharScanned"))));
    }

    private String aadharScannedInfo(Map<String, String> in) throws JSONException
    {
        JSONObject p = person(v(in, "EMPID"));
        if (p == null)
        {
            return error("Record not found.");
        }
        p.put("IsAdharScanned", v(in, "ISAADHARSCANNED").equals("1") || v(in, "ISAADHARSCANNED").equalsIgnoreCase("true"));
        return arr(o("Msg", "Updated successfully."));
    }

    private String getEmployeeProfilePic(Map<String, String> in) throws JSONException
    {
        JSONObject p = person(v(in, "CandidateEmpID"));
        return p == null ? error("Record not found.") : arr(o("ProfilePic", p.opt("ProfilePic")));
    }

    private String updateProfilePic(Map<String, String> in) throws JSONException
    {
        JSONObject p = person(v(in, "EMP_ID"));
        if (p == null)
        {
            return error("Record not found.");
        }
        byte[] image = decode(v(in, "PROFILE_PIC"));
        if (image == null)
        {
            return state(false, "Invalid picture.");
        }
        p.put("ProfilePic", Base64.getEncoder().encodeToString(image));
        return state(true, "Profile picture updated successfully.");
    }

    private String markAttendance(Map<String, String> in) throws JSONException
    {
        JSONObject p = person(v(in, "EMP_ID"));
        if (p == null)
        {
            return error("Record not found.");
        }
        String status = v(in, "STATUS").toUpperCase(Locale.ENGLISH);
        String current = p.optString("AttendanceStatus", "OUT");
        String time = LocalDateTime.now().format(TIME);
        String text;
        if (!status.equals("IN") && !status.equals("OUT"))
        {
            text = "Invalid attendance status.";
        }
        else if (status.equals(current))
        {
            text = "Attendance " + current + " is already marked.";
        }
        else
        {
            attendance.put(o("AttendanceID", attendance.length() + 1, "EmpID", p.getInt("CandidateID"), "Latitude",
                    v(in, "LATITUDE"), "Longitude", v(in, "LONGITUDE"), "Status", status, "Time", time));
            p.put("AttendanceStatus", status);
            current = status;
            text = "Attendance " + status + " marked at " + time + ".";
        }
        return arr(o("Msg", current, "AttendanceStatus", text));
    }

    private String changePassword(String id, String code, String oldPassword, String newPassword) throws JSONException
    {
        JSONObject p = person(id);
        if (p == null || !s(p, "CandidateCode").equalsIgnoreCase(code) || s(p, "Password").isEmpty())
        {
            return state(false, "Employee not found.");
        }
        if (!s(p, "Password").equals(oldPassword))
        {
            return state(false, "Old password is incorrect.");
        }
        if (newPassword.isEmpty())
        {
            return state(false, "New password must not be empty.");
        }
        p.put("Password", newPassword);
        return state(true, "Password changed successfully.");
    }

    private String getDeviceID(Map<String, String> in) throws JSONException
    {
        JSONObject p = personByCode(v(in, "CandidateCode"));
        if (p == null)
        {
            p = find(people, "Mobile", v(in, "MobileNo"));
        }
        if (p == null)
        {
            return state(false, "Record not found.");
        }
        p.put("DeviceID", v(in, "DeviceID"));
        return state(true, "Device registered successfully.");
    }

    private String saveBasicInfo(Map<String, String> in) throws JSONException
    {
        String id = v(in, "EMP_ID");
        JSONObject p = person(id);
        if (p == null && !id.isEmpty() && !id.equals("0"))
        {
            return state(false, "Record not found.");
        }
        JSONObject owner = find(people, "Mobile", v(in, "CONTACT_NO"));
        if (owner != null && owner != p)
        {
            return state(false, "This mobile number is already registered.");
        }
        boolean created = p == null;
        if (created)
        {
            int newId = nextId(people, "CandidateID");
            p = o("CandidateID", newId, "CandidateCode", "C" + newId, "CandidateType", "Candidate", "IsAdharScanned", false);
            people.put(p);
        }
        for (String[] field : PROFILE_FIELDS)
        {
            if (in.containsKey(field[0]))
            {
                p.put(field[1], v(in, field[0]));
            }
        }
        if (in.containsKey("SKILLS_ID"))
        {
            StringBuilder ids = new StringBuilder();
            for (String skill : v(in, "SKILLS_ID").split(","))
            {
                if (!skill.trim().isEmpty())
                {
                    ids.append(ids.length() == 0 ? "" : ",").append(skill.trim());
                }
            }
            p.put("SkillIDs", ids.toString());
        }
        return arr(o("State", true, "Res", created ? "Registered successfully." : "Profile updated successfully.",
                "CandidateCode", s(p, "CandidateCode"), "CandidateID", p.getInt("CandidateID"), "JobSkils", field(p, "JobSkils"),
                "CandidateType", s(p, "CandidateType"), "AppointmentURL", s(p, "AppointmentURL")));
    }

    // ------------------------------------------------------------------ bank, documents, family

    private String getBankDetail(Map<String, String> in) throws JSONException
    {
        JSONArray out = new JSONArray();
        for (JSONObject b : rows(banks, "EmpID", v(in, "CandidateID")))
        {
            out.put(o("BankName", s(b, "BankName"), "AccountNumber", s(b, "AccountNumber"), "AccountHolder", s(b, "AccountHolder"),
                    "IFSCCode", s(b, "IFSCCode"), "ScannedImageID", s(b, "ScannedImageID"), "CheckBookImage", b.opt("CheckBookImage")));
        }
        return out.toString();
    }

    private String saveBankInfo(Map<String, String> in) throws JSONException
    {
        JSONObject p = person(v(in, "CANDIDATE_ID"));
        if (p == null)
        {
            return state(false, "Record not found.");
        }
        byte[] image = null;
        if (!v(in, "CHEQUE_COPY_IMAGE").isEmpty() && (image = decode(v(in, "CHEQUE_COPY_IMAGE"))) == null)
        {
            return state(false, "Invalid cheque image.");
        }
        JSONObject b = find(banks, "EmpID", s(p, "CandidateID"));
        if (b == null)
        {
            b = o("EmpID", p.getInt("CandidateID"), "ScannedImageID", "0", "CheckBookImage", null);
            banks.put(b);
        }
        b.put("BankName", v(in, "BANK_NAME")).put("AccountNumber", v(in, "ACCOUNT_NO"))
                .put("AccountHolder", v(in, "ACCOUNT_HOLDER_NAME")).put("IFSCCode", v(in, "IFSC"));
        if (image != null)
        {
            b.put("ScannedImageID", String.valueOf(++imageSeq)).put("CheckBookImage", Base64.getEncoder().encodeToString(image));
        }
        return arr(o("State", true, "Res", "Bank details saved successfully.", "ScannedImageID", s(b, "ScannedImageID")));
    }

    private String getUserDocDetails(Map<String, String> in) throws JSONException
    {
        JSONObject p = person(v(in, "CandidateID"));
        if (p == null)
        {
            return error("Record not found.");
        }
        JSONArray out = new JSONArray();
        for (JSONObject d : rows(docs, "EmpID", s(p, "CandidateID")))
        {
            JSONObject type = find(masters.getJSONArray("DocumentTypeMaster"), "DocumentTypeID", s(d, "DocTypeID"));
            JSONObject subType = find(masters.getJSONArray("DocumentTypeSubMaster"), "DocSubTypeID", s(d, "DocSubTypeID"));
            out.put(o("DocumentType", s(type, "DocumentType"), "DocumentSubType", s(subType, "DocumentSubType"), "Caption", s(d, "Caption"), "CandidateDocID", d.getInt("CandidateDocID")));
        }
        return out.toString();
    }

    private String getDocumentImage(Map<String, String> in) throws JSONException
    {
        JSONObject d = find(docs, "CandidateDocID", v(in, "CandidateDocID"));
        return d == null ? error("Document not found.") : arr(o("DocumentImage", s(d, "Image")));
    }

    private String saveDocument(Map<String, String> in) throws JSONException
    {
        JSONObject p = person(v(in, "CANDIDATE_ID"));
        if (p == null)
        {
            return state(false, "Record not found.");
        }
        String typeId = v(in, "DOCUMENT_TYPE_ID");
        String sub = v(in, "DOCUMENT_SUB_TYPE_ID");
        JSONObject subType = null;
        for (JSONObject each : rows(masters.getJSONArray("DocumentTypeSubMaster"), "DocumentTypeID", typeId))
        {
            if (s(each, "DocSubTypeID").equals(sub))
            {
                subType = each;
            }
        }
        if (subType == null)
        {
            return state(false, "Please select a valid document sub type.");
        }
        byte[] image = decode(v(in, "DOCUMENT"));
        if (image == null)
        {
            return state(false, "Please attach a valid document image.");
        }
        docs.put(o("CandidateDocID", nextId(docs, "CandidateDocID"), "EmpID", p.getInt("CandidateID"), "DocTypeID", typeId,
                "DocSubTypeID", s(subType, "DocSubTypeID"), "Caption", v(in, "CAPTION"), "FileName", v(in, "FILENAME"),
                "Image", Base64.getEncoder().encodeToString(image)));
        return state(true, "Document saved successfully.");
    }

    private String getFamily(Map<String, String> in) throws JSONException
    {
        JSONObject p = person(v(in, "EmpID"));
        if (p == null)
        {
            return error("Record not found.");
        }
        JSONArray out = new JSONArray();
        for (JSONObject f : rows(family, "EmpID", s(p, "CandidateID")))
        {
            out.put(o("EmpFamilyDetailID", f.getInt("EmpFamilyDetailID"), "Name", s(f, "Name"),
                    "Relation", s(find(masters.getJSONArray("RelationMaster"), "RelationID", s(f, "RelationID")), "Relation"),
                    "DOB", s(f, "DOB"), "IsResidingWithEmp", s(f, "IsResidingWithEmp"), "District", s(f, "District"),
                    "StateName", s(find(masters.getJSONArray("StateMaster"), "StateCode", s(f, "StateCode")), "StateName"),
                    "Address", s(f, "Address"), "IsNominee", f.optBoolean("IsNominee") ? "YES" : "NO", "Percentage", s(f, "Percentage")));
        }
        return out.toString();
    }

    private String saveFamily(Map<String, String> in) throws JSONException
    {
        JSONObject p = person(v(in, "EMP_ID"));
        if (p == null)
        {
            return state(false, "Employee not found.");
        }
        String pid = s(p, "CandidateID");
        String id = v(in, "EMPLOYEE_FAMILY_DETAIL_ID");
        JSONObject f = null;
        if (!id.isEmpty() && !id.equals("0"))
        {
            f = find(family, "EmpFamilyDetailID", id);
            if (f == null || !s(f, "EmpID").equals(pid))
            {
                return state(false, "Family member not found.");
            }
        }
        boolean nominee = v(in, "IS_NOMINEE").equals("1");
        String percentage = v(in, "PERCENTAGE").isEmpty() ? "0" : v(in, "PERCENTAGE");
        double total;
        try
        {
            total = nominee ? Double.parseDouble(percentage) : 0;
        }
        catch (NumberFormatException e)
        {
            return state(false, "Invalid nominee percentage.");
        }
        for (JSONObject other : rows(family, "EmpID", pid))
        {
            if (other != f && other.optBoolean("IsNominee"))
            {
                total += other.optDouble("Percentage", 0);
            }
        }
        if (nominee && total > 100)
        {
            return state(false, "Total nominee percentage cannot exceed 100.");
        }
        boolean created = f == null;
        if (created)
        {
            f = o("EmpFamilyDetailID", nextId(family, "EmpFamilyDetailID"), "EmpID", p.getInt("CandidateID"));
            family.put(f);
        }
        f.put("Name", v(in, "NAME")).put("RelationID", v(in, "RELATION")).put("DOB", v(in, "DOB"))
                .put("IsResidingWithEmp", v(in, "IS_RESIDING_WITH_EMP")).put("Address", v(in, "ADDRESS"))
                .put("District", v(in, "DISTRICT")).put("StateCode", v(in, "STATE_CODE")).put("IsNominee", nominee)
                .put("Percentage", percentage).put("AadharNumber", v(in, "AADHARCARDNUMBER"));
        return state(true, created ? "Family member added successfully." : "Family member updated successfully.");
    }

    private String deleteFamily(Map<String, String> in) throws JSONException
    {
        JSONObject f = find(family, "EmpFamilyDetailID", v(in, "EmpFamilyDetailID"));
        if (f == null || !s(f, "EmpID").equals(v(in, "EmpID")))
        {
            return state(false, "Family member not found.");
        }
        remove(family, f);
        return state(true, "Family member deleted successfully.");
    }

    // ------------------------------------------------------------------ ESIC/PF, leave, notifications, queries

    private String getEsicPf(Map<String, String> in) throws JSONException
    {
        JSONObject p = person(v(in, "EmpID"));
        String type = v(in, "Type").toUpperCase(Locale.ENGLISH);
        if (p == null || !type.equals("ESIC") && !type.equals("PF"))
        {
            return error(p == null ? "Record not found." : "Unknown type.");
        }
        LocalDate today = LocalDate.now();
        int from = today.getMonthValue() >= 4 ? today.getYear() : today.getYear() - 1;
        List<JSONObject> months = new ArrayList<JSONObject>();
        for (JSONObject row : rows(payroll, "EmpID", s(p, "CandidateID")))
        {
            int m = row.getInt("Month"), y = row.getInt("Year");
            if (row.has(type) && (y == from && m >= 4 || y == from + 1 && m <= 3))
            {
                months.add(row);
            }
        }
        Collections.sort(months, new Comparator<JSONObject>()
        {
            @Override
            public int compare(JSONObject a, JSONObject b)
            {
                return a.optInt("Year") * 12 + a.optInt("Month") - b.optInt("Year") * 12 - b.optInt("Month");
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject row : months)
        {
            JSONArray c = row.getJSONArray(type);
            out.put(o("MonthName", MONTHS[row.getInt("Month") - 1], "Year", s(row, "Year"), "Wages", String.valueOf(c.getLong(0)),
                    "EmployeeContr", String.valueOf(c.getLong(1)), "EmployerContr", String.valueOf(c.getLong(2)),
                    "NetAmount", String.valueOf(c.getLong(1) + c.getLong(2)), "FinacialYearFrom", String.valueOf(from),
                    "FinacialYearTo", String.valueOf(from + 1), "EMP_ESIC_PF", s(p, type.equals("ESIC") ? "ESICNo" : "PFNo"),
                    "EMP_UANNo", s(p, "UANNo")));
        }
        return out.toString();
    }

    private String leaveEntry(Map<String, String> in) throws JSONException
    {
        JSONObject p = person(v(in, "EMPID"));
        if (p == null)
        {
            return arr(o("State", 0, "Msg", "Employee not found."));
        }
        LocalDate from = date(v(in, "LEAVE_FROM")), to = date(v(in, "LEAVE_TO"));
        JSONArray days;
        try
        {
            days = new JSONArray(v(in, "LEAVE_DETAIL"));
        }
        catch (JSONException e)
        {
            days = null;
        }
        if (days == null || from == null || to == null)
        {
            return arr(o("State", -1, "Error", "Invalid leave dates."));
        }
        if (days.length() == 0 || from.isAfter(to))
        {
            return arr(o("State", 0, "Msg", "Please select a valid leave period."));
        }
        String pid = s(p, "CandidateID");
        JSONArray details = new JSONArray();
        for (int i = 0; i < days.length(); i++)
        {
            JSONObject day = days.getJSONObject(i);
            LocalDate date = date(s(day, "LeaveDate"));
            if (date == null)
            {
                return arr(o("State", -1, "Error", "Invalid leave date " + s(day, "LeaveDate") + "."));
            }
            for (JSONObject leave : rows(leaves, "EmpID", pid))
            {
                for (JSONObject other : list(leave.getJSONArray("Details")))
                {
                    if (!s(leave, "Status").equals("Rejected") && date.equals(date(s(other, "LeaveDate"))))
                    {
                        return arr(o("State", 0, "Msg", "Leave is already applied for " + date.format(DATE) + "."));
                    }
                }
            }
            details.put(o("LeaveDate", date.format(DATE), "LeaveType", s(day, "LeaveType").isEmpty() ? "Full Day" : s(day, "LeaveType")));
        }
        int id = nextId(leaves, "LeaveApplicationID");
        leaves.put(o("LeaveApplicationID", id, "EmpID", p.getInt("CandidateID"), "Type", v(in, "LEAVE_APPLICATION_TYPE"),
                "From", from.format(DATE), "To", to.format(DATE),
                "Days", v(in, "LEAVE_DAYS").isEmpty() ? String.valueOf(days.length()) : v(in, "LEAVE_DAYS"),
                "Reason", v(in, "LEAVE_REASON"), "AppliedDate", LocalDate.now().format(DATE), "Status", "Pending", "Details", details));
        return arr(o("State", 1, "Res", "Leave application " + id + " submitted successfully."));
    }

    private String getLeaveReport(Map<String, String> in) throws JSONException
    {
        JSONObject p = person(v(in, "EmpID"));
        LocalDate from = date(v(in, "FromDate")), to = date(v(in, "ToDate"));
        if (p == null || from == null || to == null)
        {
            return error(p == null ? "Record not found." : "Please select valid dates.");
        }
        String status = v(in, "Status");
        JSONArray out = new JSONArray();
        for (JSONObject l : rows(leaves, "EmpID", s(p, "CandidateID")))
        {
            if (!date(s(l, "To")).isBefore(from) && !date(s(l, "From")).isAfter(to)
                    && (status.equalsIgnoreCase("All") || status.equalsIgnoreCase(s(l, "Status"))))
            {
                out.put(o("LeaveApplicationID", l.getInt("LeaveApplicationID"), "AppliedDate", s(l, "AppliedDate"),
                        "LeaveType", s(l, "Type"), "LeavePeriod", s(l, "From") + " to " + s(l, "To"), "LeaveDays", s(l, "Days"),
                        "isApproved", s(l, "Status")));
            }
        }
        return out.length() == 0 ? error("No leave applications found.") : out.toString();
    }

    private String getLeaveDetail(Map<String, String> in) throws JSONException
    {
        JSONObject l = find(leaves, "LeaveApplicationID", v(in, "LeaveApplicationID"));
        if (l == null)
        {
            return error("Leave application not found.");
        }
        JSONArray out = new JSONArray();
        for (JSONObject day : list(l.getJSONArray("Details")))
        {
            out.put(o("LeaveDate", s(day, "LeaveDate"), "LeaveType", s(day, "LeaveType"), "Status", s(l, "Status"),
                    "AppliedDate", s(l, "AppliedDate")));
        }
        return out.toString();
    }

    private String getNotifications(Map<String, String> in) throws JSONException
    {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject n : list(notifications))
        {
            if (!v(in, "EmployeeID").isEmpty() && s(n, "Code").equalsIgnoreCase(v(in, "EmployeeID")))
            {
                found.add(0, n);
            }
        }
        Collections.sort(found, new Comparator<JSONObject>()
        {
            @Override
            public int compare(JSONObject a, JSONObject b)
            {
                LocalDate da = date(s(a, "EntryDate")), db = date(s(b, "EntryDate"));
                return da == null || db == null ? 0 : db.compareTo(da);
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject n : found)
        {
            out.put(o("EntryDate", s(n, "EntryDate"), "Notifiaction", s(n, "Notifiaction")));
        }
        return out.toString();
    }

    private String submitQuery(Map<String, String> in) throws JSONException
    {
        JSONObject p = person(v(in, "EMP_ID"));
        if (p == null || v(in, "QUERY").isEmpty())
        {
            return state(false, p == null ? "Record not found." : "Please enter your query.");
        }
        queries.put(o("QueryID", nextId(queries, "QueryID"), "EmpID", p.getInt("CandidateID"), "QueryTypeID", v(in, "TYPE_OF_QUERY"),
                "Query", v(in, "QUERY"), "Status", "Open", "LastRemarks", null, "Date", LocalDate.now().format(DATE)));
        return state(true, "Your query has been submitted successfully.");
    }

    private String getQueries(Map<String, String> in) throws JSONException
    {
        JSONObject p = personByCode(v(in, "EmployeeID"));
        JSONArray out = new JSONArray();
        for (JSONObject q : p == null ? new ArrayList<JSONObject>() : rows(queries, "EmpID", s(p, "CandidateID")))
        {
            if (s(q, "Status").equalsIgnoreCase(v(in, "Status")))
            {
                out.put(o("Status", s(q, "Status"), "Query", s(q, "Query"), "LastRemarks", q.opt("LastRemarks")));
            }
        }
        return out.length() == 0 ? error("No records found.") : out.toString();
    }

    // ------------------------------------------------------------------ downloads, references, jobs, resume

    private String getDownloadUrl(Map<String, String> in, String host) throws JSONException
    {
        JSONObject p = person(v(in, "EmpID"));
        if (p == null)
        {
            return error("Record not found.");
        }
        String type = v(in, "Type");
        JSONObject doc = o("EmpID", p.getInt("CandidateID"), "Type", type);
        if (type.equals("PaySlip"))
        {
            int month, year;
            try
            {
                month = Integer.parseInt(v(in, "Month"));
                year = Integer.parseInt(v(in, "Year"));
            }
            catch (NumberFormatException e)
            {
                return error("Please select month and year.");
            }
            if (month < 1 || month > 12)
            {
                return error("Please select month and year.");
            }
            if (payRow(s(p, "CandidateID"), month, year) == null)
            {
                return arr(o("Res", "Pay slip for " + MONTHS[month - 1] + " " + year + " is not available."));
            }
            doc.put("Month", month).put("Year", year);
        }
        else if (type.equals("OfferLetter") || type.equals("AppointMentLetter"))
        {
            if (p.optJSONObject("Letters") == null || !p.getJSONObject("Letters").has(type))
            {
                return arr(o("Res", (type.equals("OfferLetter") ? "Offer letter" : "Appointment letter") + " is not issued yet."));
            }
        }
        else
        {
            return error("Unknown document type.");
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        pdfs.put(key, doc);
        return arr(o("Res", "", "DownloadURL", "http://" + host + "/pdf/" + key + ".pdf"));
    }

    private String saveReference(Map<String, String> in) throws JSONException
    {
        JSONObject p = person(v(in, "EMP_ID"));
        String mobile = v(in, "REFERENCE_MOBILE_NO");
        if (p == null || v(in, "REFERENCE_NAME").isEmpty() || !mobile.matches("\\d{10}"))
        {
            return state(false, p == null ? "Record not found." : "Please enter the name and a 10 digit mobile number.");
        }
        if (find(refs, "Mobile", mobile) != null)
        {
            return state(false, "This mobile number has already been referred.");
        }
        refs.put(o("ReferenceID", nextId(refs, "ReferenceID"), "EmpID", p.getInt("CandidateID"), "EmpType", v(in, "EMP_TYPE"),
                "Name", v(in, "REFERENCE_NAME"), "Mobile", mobile, "City", v(in, "REFERENCE_CITY"),
                "PreferredLocation", v(in, "PREFERRED_LOCATION"), "JobCategory", v(in, "JOB_CATEGORY"), "Status", "Pending",
                "CreatedDate", LocalDate.now().format(DATE)));
        return state(true, "Reference saved successfully.");
    }

    private String getReferences(Map<String, String> in) throws JSONException
    {
        JSONArray out = new JSONArray();
        for (JSONObject r : rows(refs, "EmpID", v(in, "CandidateID")))
        {
            out.put(o("ReferenceName", s(r, "Name"), "ReferenceMobileNo", s(r, "Mobile"), "UserID", r.getInt("EmpID"),
                    "CreatedDate", s(r, "CreatedDate"), "Status", s(r, "Status"), "City", s(r, "City")));
        }
        return out.length() == 0 ? error("No record found") : out.toString();
    }

    private String getJobs(Map<String, String> in) throws JSONException
    {
        String search = v(in, "SearchCond").toLowerCase(Locale.ENGLISH);
        JSONArray out = new JSONArray();
        for (JSONObject job : list(jobs))
        {
            JSONObject row = o("JobID", job.getInt("JobID"));
            StringBuilder text = new StringBuilder();
            for (String key : JOB_KEYS)
            {
                row.put(key, s(job, key));
                text.append(s(job, key)).append('\n');
            }
            row.put("DesignationName", s(find(designations, "DesignationID", s(job, "DesignationID")), "DesignationName"));
            text.append(s(row, "DesignationName"));
            if (job.optBoolean("Open") && text.toString().toLowerCase(Locale.ENGLISH).contains(search))
            {
                out.put(row);
            }
        }
        return out.toString();
    }

    private String applyJob(Map<String, String> in) throws JSONException
    {
        JSONObject job = find(jobs, "JobID", v(in, "JOB_ID"));
        JSONObject p = person(v(in, "CANDIDATE_ID"));
        String result;
        if (job == null || !job.optBoolean("Open"))
        {
            result = "Job not found.";
        }
        else if (p == null)
        {
            result = "Candidate not found.";
        }
        else if (!rows(rows(applications, "JobID", s(job, "JobID")), "EmpID", s(p, "CandidateID")).isEmpty())
        {
            result = "You have already applied for this job.";
        }
        else
        {
            applications.put(o("JobID", job.getInt("JobID"), "EmpID", p.getInt("CandidateID"), "Type", v(in, "TYPE"),
                    "Date", LocalDate.now().format(DATE)));
            result = "Applied successfully.";
        }
        return arr(o("Result", result));
    }

    private String uploadResume(Map<String, String> in) throws JSONException
    {
        JSONObject p = person(v(in, "CANDIDATE_ID"));
        if (p == null || v(in, "RESUME_BASE64").isEmpty())
        {
            return arr(o("State", 0, "Res", p == null ? "Candidate not found." : "Please attach a picture of your resume."));
        }
        byte[] image = decode(v(in, "RESUME_BASE64"));
        if (image == null)
        {
            return arr(o("State", -1, "Error", "Invalid resume image."));
        }
        JSONObject r = find(resumes, "EmpID", s(p, "CandidateID"));
        if (r == null)
        {
            r = o("EmpID", p.getInt("CandidateID"));
            resumes.put(r);
        }
        r.put("Image", Base64.getEncoder().encodeToString(image)).put("KeySkills", v(in, "KEY_SKILLS"))
                .put("Date", LocalDate.now().format(DATE));
        return arr(o("State", 1, "Res", "Resume uploaded successfully."));
    }

    // ------------------------------------------------------------------ helpers

    private JSONObject person(String id)
    {
        return id == null || id.trim().isEmpty() || id.trim().equals("0") ? null : find(people, "CandidateID", id.trim());
    }

    private JSONObject personByCode(String code)
    {
        for (JSONObject p : list(people))
        {
            if (!code.isEmpty() && s(p, "CandidateCode").equalsIgnoreCase(code))
            {
                return p;
            }
        }
        return null;
    }

    private static boolean isCandidate(JSONObject p)
    {
        return s(p, "CandidateType").equalsIgnoreCase("Candidate");
    }

    private JSONObject payRow(String pid, int month, int year)
    {
        for (JSONObject row : rows(payroll, "EmpID", pid))
        {
            if (row.optInt("Month") == month && row.optInt("Year") == year)
            {
                return row;
            }
        }
        return null;
    }

    /** Copies the given person-record keys of p into out, as strings when asked. */
    private JSONObject record(JSONObject p, String[] keys, boolean strings, JSONObject out) throws JSONException
    {
        for (String key : keys)
        {
            Object value = field(p, key);
            out.put(key, strings ? String.valueOf(value) : value);
        }
        return out;
    }

    private Object field(JSONObject p, String key) throws JSONException
    {
        JSONObject city = find(masters.getJSONArray("CityMaster"), "DestinationCode", s(p, "CityCode"));
        switch (key)
        {
            case "CandidateID":
            case "CandidateID_EMS": return p.getInt("CandidateID");
            case "CorrespondenceAddress1": return s(p, "PermanentAddress");
            case "CorrespondencePincode": return s(p, "PermanentPincode");
            case "CorrespondenceAddress2": return s(p, "PresentAddress");
            case "StateCode": return s(city, "StateCode");
            case "CityOfHiring": return s(city, "DestinationName");
            case "JobSkils":
                StringBuilder names = new StringBuilder();
                for (String id : s(p, "SkillIDs").split(","))
                {
                    JSONObject skill = find(masters.getJSONArray("KeySkills"), "KeySkillID", id.trim());
                    if (skill != null)
                    {
                        names.append(names.length() == 0 ? "" : ",").append(s(skill, "KeySkill"));
                    }
                }
                return names.toString();
            default: return s(p, key);
        }
    }

    /** A stored value as text; "" for a missing object, key or JSON null. */
    private static String s(JSONObject o, String key)
    {
        Object value = o == null ? null : o.opt(key);
        return value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
    }

    private static String v(Map<String, String> in, String key)
    {
        String value = in.get(key);
        return value == null ? "" : value.trim();
    }

    private static LocalDate date(String text)
    {
        try
        {
            return LocalDate.parse(text.trim(), DATE);
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    /** Decodes Base64 that may contain line breaks; null when empty or invalid. */
    private static byte[] decode(String base64)
    {
        try
        {
            byte[] bytes = Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
            return bytes.length == 0 ? null : bytes;
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    private static List<JSONObject> list(JSONArray array)
    {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++)
        {
            out.add(array.optJSONObject(i));
        }
        return out;
    }

    private static List<JSONObject> rows(JSONArray array, String key, String value)
    {
        return rows(list(array), key, value);
    }

    private static List<JSONObject> rows(List<JSONObject> list, String key, String value)
    {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : list)
        {
            if (!value.isEmpty() && s(o, key).equals(value))
            {
                out.add(o);
            }
        }
        return out;
    }

    private static JSONObject find(JSONArray array, String key, String value)
    {
        List<JSONObject> found = rows(array, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void remove(JSONArray array, JSONObject item)
    {
        for (int i = 0; i < array.length(); i++)
        {
            if (array.opt(i) == item)
            {
                array.remove(i);
                return;
            }
        }
    }

    private static int nextId(JSONArray array, String key)
    {
        int max = 0;
        for (JSONObject o : list(array))
        {
            max = Math.max(max, o.optInt(key));
        }
        return max + 1;
    }

    /** A JSON object from key/value pairs; a Java null becomes JSON null. */
    private static JSONObject o(Object... pairs) throws JSONException
    {
        JSONObject out = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2)
        {
            out.put((String) pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
        }
        return out;
    }

    private static String arr(JSONObject item)
    {
        return new JSONArray().put(item).toString();
    }

    private static String error(String message) throws JSONException
    {
        return arr(o("Error", message));
    }

    private static String state(boolean ok, String message) throws JSONException
    {
        return arr(o("State", ok, "Res", message));
    }

    /** Writes a one-page PDF 1.4 with a title and lines of text in Helvetica. */
    private static final class Pdf
    {
        static byte[] render(String title, List<String> lines)
        {
            StringBuilder text = new StringBuilder("BT /F1 16 Tf 50 790 Td 18 TL (" + escape(title) + ") Tj /F1 11 Tf T*");
            for (String line : lines)
            {
                text.append(" T* (").append(escape(line)).append(") Tj");
            }
            text.append(" ET");
            String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                    "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                    "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                    "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
            for (int i = 0; i < objects.length; i++)
            {
                xref.append(String.format("%010d 00000 n \n", pdf.length()));
                pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
            }
            int start = pdf.length();
            pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                    .append(start).append("\n%%EOF\n");
            return pdf.toString().getBytes(Charset.forName("ISO-8859-1"));
        }

        private static String escape(String line)
        {
            StringBuilder out = new StringBuilder();
            for (char c : line.toCharArray())
            {
                out.append(c == '(' || c == ')' || c == '\\' ? "\\" + c : c > 255 || c < 32 ? "?" : String.valueOf(c));
            }
            return out.toString();
        }
    }
}
