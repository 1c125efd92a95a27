package com.fentevo.rremsapp.base.supportclasses;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.fentevo.rremsapp.base.activities.OtpVerificationActivity;
import com.fentevo.rremsapp.base.appurls.ApplicationConfiguration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the OTP from an SMS of one of the configured senders and passes it to the open OTP screen.
 */
public class SmsReceiver extends BroadcastReceiver {

    /** Six digits that are not part of a longer number, as OtpGenerator makes them. */
    private static final Pattern OTP_PATTERN = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            String sender = sms.getDisplayOriginatingAddress();
            if (sender == null || !(sender.equals(ApplicationConfiguration.getSMSSenderName1())
                    || sender.equals(ApplicationConfiguration.getSMSSenderName2())
                    || sender.equals(ApplicationConfiguration.getSMSSenderName3())
                    || sender.equals(ApplicationConfiguration.getSMSSenderName4()))) {
                continue;
            }
            Matcher matcher = OTP_PATTERN.matcher(sms.getDisplayMessageBody());
            OtpVerificationActivity activity = OtpVerificationActivity.getInstance();
            if (matcher.find() && activity != null) {
                activity.setOTPNo(matcher.group());
            }
        }
    }
}
