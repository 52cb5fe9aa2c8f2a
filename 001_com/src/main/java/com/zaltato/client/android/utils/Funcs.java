/*
 * Static helpers for the Android client: reading typed values out of loosely typed maps,
 * converting between date strings, Date objects and Unix seconds, formatting durations and labels,
 * building dialogs, toasts and intents, and copying, compressing or writing data. The class has no
 * fields, so the methods share no state and can be called in any order. Each date method builds
 * its own SimpleDateFormat, and most use the device's default zone and locale unless a zone is
 * passed in. Several map readers come in pairs: the plain form returns null when a key is missing
 * or unreadable, while the Double, Long, Int and String FromMap forms fall back to 0 or an empty
 * string.
 */
package com.zaltato.client.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltato.client.android.R;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.ActivityFeed;
import com.zaltato.client.android.entities.ExerciseHistoryItem;
import com.zaltato.client.android.entities.ExerciseSession;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.ScreenHelper;
import com.lorlanix.entity.Entity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * WARNING: Do not let the funcs class grow to unimaginable proportions, if we find that we are adding to it functions
 * related to same domain then we should extract another class out of the functions and name it well.
 */
@SuppressWarnings("unchecked")
public class Funcs {

    /**
     * Scans every installed package, including ones uninstalled but with data kept
     * (GET_UNINSTALLED_PACKAGES), and stops at the first whose name is one of the two store
     * package names; an empty list gives false.
     */
    public static boolean CheckGooglePlayInstalled(Activity a) {
        boolean bIsGooglePlayInstalled = false;
        final PackageManager pm = a.getApplication().getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("com.google.market") || packageInfo.packageName.equals("com.google.vending")) {
                bIsGooglePlayInstalled = true;
                break;
            }
        }

        return bIsGooglePlayInstalled;

    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only count bytes of each chunk
     * because a read can fill the buffer partly. Any exception from either stream is caught and
     * the method returns; neither stream is flushed or closed here, so the caller keeps ownership
     * of both.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            final int buffer_size = 1024;
            byte[] bytes = new byte[buffer_size];

            while (true) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1) {
                    break;
                }
                os.write(bytes, 0, count);
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Every T and Z becomes a space so the text fits the parse pattern, whose trailing space
     * stands where the Z was. It is then parsed and formatted back with literal T and Z in the
     * same zone, so the wall-clock digits are kept and only the shape is normalised. On a
     * ParseException the space-substituted text is returned, since clockTime was already
     * overwritten.
     */
    public static String adjustGMTTime(String clockTime, String timeZone) {
        String currentTime;
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));

        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");// 2012-07-03T11:21:14Z
        df2.setTimeZone(TimeZone.getTimeZone(timeZone));

        try {
            clockTime = clockTime.replace("T", " ");
            clockTime = clockTime.replace("Z", " ");

            date = sdf.parse(clockTime);
            currentTime = df2.format(date);
            clockTime = currentTime;

        }
        catch (ParseException e) {
        }
        return clockTime;
    }

    /**
     * Only the outer ArrayList type is checked; the element type is an unchecked cast, so a list
     * of other objects is returned as is and fails with ClassCastException only where an element
     * is read as ExerciseHistoryItem. Non-lists and null give null.
     */
    public static ArrayList<ExerciseHistoryItem> castObjectToArrayListOfExerciseHistoryItem(Object obj) {
        if (obj instanceof ArrayList<?>) {
            return ((ArrayList<ExerciseHistoryItem>) obj);
        } else {
            return null;
        }
    }

    /**
     * Same check as the list cast above: any ArrayList passes whatever its elements are, and
     * anything else, including null, yields null.
     */
    public static ArrayList<HashMap<String, Object>> castObjectToArrayListOfHashMaps(Object obj) {
        if (obj instanceof ArrayList<?>) {
            return ((ArrayList<HashMap<String, Object>>) obj);
        } else {
            return null;
        }
    }

    /**
     * Any HashMap passes whatever its key and value types; another Map type such as a TreeMap is
     * not a HashMap and yields null, as does null.
     */
    public static HashMap<String, Object> castObjectToHashMap(Object obj) {
        if (obj instanceof HashMap<?, ?>) {
            return (HashMap<String, Object>) obj;
        } else {
            return null;
        }
    }

    /**
     * GZIP-compresses the string's bytes in the platform default charset. close() must come before
     * toByteArray, because closing writes the remaining deflate data and the GZIP trailer; the
     * initial size str.length() is only a capacity hint.
     */
    public static byte[] compress(String str) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(str.length());
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(str.getBytes());
        gzip.close();
        byte[] compressed = bytes.toByteArray();
        bytes.close();
        return compressed;
    }


    /**
     * With no arguments it returns an empty string; otherwise it joins the arguments in order with
     * no separator, and StringBuilder appends a null argument as the text "null", so ("a", null,
     * "b") gives "anullb".
     */
    public static String concactString(String... strArgs) {
        String strConcactedString = "";

        if (strArgs.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (String arg : strArgs) {
                builder.append(arg);
            }
            strConcactedString = builder.toString();

        }
        return strConcactedString;
    }

    /**
     * Checks only that the key is present, so a key mapped to null still counts; the value is
     * never examined.
     */
    public static boolean containsValue(Map<String, ?> mapItem, String propertyName) {
        return mapItem.containsKey(propertyName);
    }

    /**
     * Expects MM/dd/yyyy HH:mm:ss followed by a numeric zone such as +0200, the shape
     * getCurrentDateTime and getDateInGroovyFormat produce. A parse failure returns the current
     * time, not null.
     */
    public static Date convertDateFromString(String dataString) {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss Z");
        try {
            date = format.parse(dataString);
        }
        catch (ParseException e) {
        }

        return date;
    }

    /**
     * Parses in the device's default zone, and DateFormat.parse stops after the seconds, so a
     * trailing Z or fraction is accepted but ignored rather than read as UTC. A parse failure
     * falls back to the current time; the milliseconds are divided by 1000 and narrowed to int
     * seconds.
     */
    public static int convertDateToUnixTimeStamp(String selectedDate) {
        Date date = new Date();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            date = format.parse(selectedDate);
        }
        catch (ParseException e) {
        }

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        return (int) (c.getTimeInMillis() / 1000);
    }

    /**
     * Same parsing as convertDateToUnixTimeStamp, including the default-zone reading and the
     * fallback to now, but it returns milliseconds as a long with no narrowing.
     */
    public static long convertDateTotimeInMillis(String datetime) {
        Date date = new Date();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            date = format.parse(datetime);
        }
        catch (ParseException e) {
        }

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        return c.getTimeInMillis();
    }

    /**
     * Works through toString, so an Integer, a Long within int range or a numeric String all
     * convert, while null throws NullPointerException and "3.5" throws NumberFormatException.
     */
    public static Integer convertObjectToInt(Object number) {
        return Integer.valueOf(number.toString());
    }

    public static String convertStringFromDate(Date date) {
        String dataString;

        SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy");
        dataString = sdfDate.format(date);

        return dataString;
    }

    /**
     * Takes a wrapped epoch-millisecond stamp of the form /Date(millis+hhmm)/ and returns its
     * calendar day in the stamp's own offset. Example: /Date(1000+0200)/ gives group 2 "1000" and
     * group 3 "+0200", the zone becomes GMT+0200, and the day of that instant there is formatted
     * as MM/dd/yyyy.
     */
    public static String convertTimeStampToDate(String dateTime) {
        String datetime = "";

        Pattern dateRegex = Pattern.compile("\\/(Date\\((.*?)(\\+.*)?\\))\\/");
        Matcher dateRegexMatcher = dateRegex.matcher(dateTime);
        // matches() has to run before group(); without a successful match group(3) throws
        // IllegalStateException, so input not in the /Date(...)/ shape fails here.
        dateRegexMatcher.matches();
        String timeZoneStr = dateRegexMatcher.group(3);
        // replaceAll resets the matcher and rewrites the whole match to group 2, leaving only the
        // millisecond digits for Long.valueOf.
        dateTime = dateRegexMatcher.replaceAll("$2");

        // With no offset, group 3 is null and the id becomes GMTnull; getTimeZone returns GMT for
        // ids it does not recognise, so such stamps are shown in GMT.
        TimeZone timeZone = TimeZone.getTimeZone("GMT" + timeZoneStr);

        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(timeZone);
        cal.setTimeInMillis(Long.valueOf(dateTime));

        SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy");
        sdfDate.setTimeZone(timeZone);
        datetime = sdfDate.format(cal.getTime());

        return datetime;
    }

    /**
     * The day comes from the device's zone, and the midnight time with Z is appended as fixed
     * text, not converted, so a late-evening local date keeps its local day.
     */
    public static String convertToStringFromDateWeightTrackingDay(Date date) {

        String dataString;

        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        dataString = sdfDate.format(date) + "T00:00:00Z";

        return dataString;
    }

    /**
     * Overwrites destFile (append is false) with one transferTo call from position 0 for the
     * source's size at that moment. The finally block closes whatever was opened even when opening
     * the destination or the transfer throws; closing a stream also closes its channel, and
     * closing an already closed channel has no effect.
     */
    public static void copyFile(File srcFile, File destFile) throws IOException {
        FileChannel src;
        FileChannel dst;
        FileInputStream srcStream = null;
        FileOutputStream dstStream = null;
        src = null;
        dst = null;
        try {
            srcStream = new FileInputStream(srcFile);
            dstStream = new FileOutputStream(destFile, false);

            src = srcStream.getChannel();
            dst = dstStream.getChannel();
            src.transferTo(0, src.size(), dst);
        } finally {

            if (srcStream != null) {
                srcStream.close();
            }
            if (dstStream != null) {
                dstStream.close();
            }
            if (src != null) {
                src.close();
            }
            if (dst != null) {
                dst.close();
            }
        }

    }

    /**
     * Degrees to radians, so 180 gives pi; getDistanceInMeters passes every trigonometric argument
     * through it.
     */
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * exists() is checked first; the boolean from delete() is not passed back, and delete()
     * returns false for a non-empty directory.
     */
    public static void deleteFile(File f) {
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case and false for every
     * other text, so "yes" or "1" read as false. The result is null only when the key is missing
     * or maps to null, through the NullPointerException from toString.
     */
    public static Boolean getBooleanValue(Map<String, ?> mapItem, String propertyName) {

        Boolean propertyValue = null;
        try {
            propertyValue = Boolean.parseBoolean(mapItem.get(propertyName).toString());
        }
        catch (Exception ex) {
            propertyValue = null;
        }
        return propertyValue;
    }

    /**
     * Same body as getBooleanValue: null for a missing or null entry, otherwise true only for
     * "true" ignoring case; unlike the Double, Long, Int and String FromMap readers it has no
     * default.
     */
    public static Boolean getBooleanValueFromMap(Map<String, ?> mapItem, String propertyName) {

        Boolean propertyValue = null;

        try {
            propertyValue = Boolean.parseBoolean(mapItem.get(propertyName).toString());
        }
        catch (Exception ex) {
            propertyValue = null;
        }
        return propertyValue;
    }

    public static String getCountryCode(Context context) {
        String countryCode = null;
        String detectedCountry = "US";

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (tm.getSimCountryIso() != null) {
                countryCode = tm.getSimCountryIso();
            } else if (tm.getNetworkCountryIso() != null) {
                countryCode = tm.getNetworkCountryIso();
            }

            if (tm.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN || tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) // no SIM card
            {
                countryCode = detectedCountry;
            }

            if (countryCode != null && countryCode.equals("us")) {
            }
        }
        return detectedCountry;
    }

    /**
     * Formatting the current time to MM/dd/yyyy and parsing it back drops hours, minutes and
     * seconds, giving midnight today in the device's zone; if the round trip threw, the result
     * would stay null.
     */
    public static Date getCurrentDateInDate() {
        Calendar c = Calendar.getInstance();

        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");

        Date newDate = null;
        try {
            newDate = dateFormatter.parse(dateFormatter.format(c.getTime()));
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return newDate;

    }

    public static String getCurrentDateOnly() {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");
        String date = dateFormatter.format(c.getTime());

        return date;
    }

    /**
     * Produces the MM/dd/yyyy HH:mm:ss Z shape that convertDateFromString parses, with the
     * device's numeric offset such as -0500.
     */
    public static String getCurrentDateTime() {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss Z");
        String date = dateFormatter.format(c.getTime());
        return date;
    }

    /**
     * The pattern has no slashes, colons or spaces, so the text can go straight into a file name
     * and sorts by time as plain text.
     */
    public static String getCurrentDateTimeForMetricsFileName() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String date = dateFormatter.format(c.getTime());
        return date;
    }

    /**
     * Month abbreviations come from the device locale, so the text varies by language.
     */
    public static String getCurrentDateTimeInFriendlyFormat() {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM yyyy HH:mm:ss");
        String date = dateFormatter.format(c.getTime());

        return date;
    }

    /**
     * Uses the offset in effect now, so daylight saving time is included. Both parts take their
     * absolute value and the sign is added separately, which keeps negative half-hour zones right:
     * -12600000 ms gives hours -3 and minutes -210 % 60 = -30, printed as -03:30, while 19800000
     * ms gives +05:30.
     */
    public static String getCurrentTimezoneOffset() {

        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

        String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        offset = (offsetInMillis >= 0 ? "+" : "-") + offset;

        return offset;
    }

    /**
     * The day is taken in UTC, so near midnight it can differ by one from getCurrentDateOnly,
     * which uses the device zone.
     */
    public static String getCurrentUTCDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = dateFormatter.format(c.getTime());

        return date;
    }

    /**
     * Builds the dialog without showing it; the caller calls show() and dismiss(). It is
     * cancelable, so the back key closes it.
     */
    public static Dialog getCustomProgressDialog(Context context) {
        Dialog dialog;
        dialog = new Dialog(context, R.style.ProgressDialogueHorizontal);
        dialog.setContentView(R.layout.custom_progress_dialog_layout);
        dialog.setCancelable(true);

        return dialog;
    }

    /**
     * Same setup as getCustomProgressDialog with a different content layout; returned unshown.
     */
    public static Dialog getCustomProgressDialogForInvite(Context context) {
        Dialog dialog;
        dialog = new Dialog(context, R.style.ProgressDialogueHorizontal);
        dialog.setContentView(R.layout.custom_progress_dialog_invite);
        dialog.setCancelable(true);

        return dialog;
    }

    /**
     * Same setup again with the corporate invite layout; returned unshown.
     */
    public static Dialog getCustomProgressDialogForInviteCorporate(Context context) {
        Dialog dialog;
        dialog = new Dialog(context, R.style.ProgressDialogueHorizontal);
        dialog.setContentView(R.layout.custom_progress_dialog_invite_corporate);
        dialog.setCancelable(true);

        return dialog;
    }

    /**
     * month is zero-based as Date.setMonth expects, so 0 is January, and year is the full year
     * because 1900 is subtracted for Date.setYear. The day is set to 1 before the month changes:
     * on the 31st, moving to a 30-day month first would roll into the next month. The result is
     * formatted in the device zone with its offset.
     */
    public static String getDateInGroovyFormat(int month, int year) {
        Date date = new Date();
        date.setDate(1);
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        date.setMonth(month);
        date.setYear(year - 1900); // set true display year
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss Z");
        return df.format(date);
    }

    /**
     * Same pattern as the month overload, applied to an existing Date; convertDateFromString reads
     * it back.
     */
    public static String getDateInGroovyFormat(Date date) {

        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss Z");
        return df.format(date);
    }

    /**
     * The fallback keeps getUserAgent's String.replace from receiving null, which it rejects with
     * NullPointerException.
     */
    public static String getDeviceName() {
        return Build.MODEL == null ? "Android" : Build.MODEL;
    }

    /**
     * Spherical law of cosines on colatitudes (90 - lat) with a radius of 3963 miles, then miles
     * to meters. Example: two equator points one degree of longitude apart give cos(1°), whose
     * acos is 0.01745 rad; times 3963 is about 69.17 miles, about 111,300 m. Identical points give
     * acos(1) = 0.
     */
    public static double getDistanceInMeters(double lat1, double lon1, double lat2, double lon2, char unit) {
        double theta = lon1 - lon2;
        double dist =
                Math.cos(deg2rad(90 - lat1)) * Math.cos(deg2rad(90 - lat2)) + Math.sin(deg2rad(90 - lat1))
                        * Math.sin(deg2rad(90 - lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        // earth radius in miles
        dist = dist * 3963.0;

        // miles to meters
        dist = dist * 1609.344f;

        return (dist);
    }

    /**
     * Parses the entry's text form, so Double, Integer and numeric strings such as "1e3" all work;
     * a missing key, null value or unparseable text returns null.
     */
    public static Double getDoubleValue(Map<String, ?> mapItem, String propertyName) {


        Double propertyValue = null;
        try {
            propertyValue = Double.parseDouble(mapItem.get(propertyName).toString());
        }
        catch (Exception ex) {
            propertyValue = null;
        }
        return propertyValue;
    }

    /**
     * Like getDoubleValue, but every failure becomes 0.0, so a stored 0 and a missing key look the
     * same to the caller.
     */
    public static Double getDoubleValueFromMap(Map<String, ?> mapItem, String propertyName) {
        Double propertyValue = null;

        try {
            propertyValue = Double.parseDouble(mapItem.get(propertyName).toString());
        }
        catch (Exception ex) {
            propertyValue = null;
        }
        if (propertyValue == null) {
            propertyValue = 0d;
        }
        return propertyValue;
    }

    /**
     * Builds an Entity whose id comes from CustomBase64NXRScheme.convertHexUUIDToBase64String on
     * the exercise id and whose name reads "<name>'s <time> of <activity>". Only an IOException
     * from the id conversion is caught and gives null; secondsExercised is a string here, and a
     * non-numeric value makes Integer.parseInt throw NumberFormatException to the caller.
     */
    public static Entity getEntityFromExerciseFeedItem(String exerciseFullName, ActivityFeed activityFeed) {
        Entity entity = null;
        try {
            String entityId = CustomBase64NXRScheme.convertHexUUIDToBase64String(activityFeed.exerciseId);
            String entityName =
                    exerciseFullName + "'s " + ActivityFeed.returnTimeCovered(Integer.parseInt(activityFeed.secondsExercised))
                            + " of " + activityFeed.exerciseActivity;
            entity = new Entity(entityId, entityName);

        }
        catch (IOException e) {
        }

        return entity;
    }

    /**
     * Same naming scheme as getEntityFromExerciseFeedItem, using the user's first name and the
     * history item's seconds directly with no parse step; an IOException from the id conversion
     * returns null.
     */
    public static Entity getEntityFromExerciseItem(UserInfo userInfo, ExerciseHistoryItem exerciseHistoryItem) {
        Entity entity = null;
        try {

            String entityId = CustomBase64NXRScheme.convertHexUUIDToBase64String(exerciseHistoryItem.id);
            String entityName =
                    userInfo.firstName + "'s " + ExerciseHistoryItem.returnTimeCovered(exerciseHistoryItem.secondsExercised)
                            + " of " + exerciseHistoryItem.exerciseDisplayActivity;
            entity = new Entity(entityId, entityName);

        }
        catch (IOException e) {
        }

        return entity;
    }

    /**
     * Same as the history-item version, built from a session's id, seconds and display activity.
     */
    public static Entity getEntityFromExerciseSession(UserInfo userInfo, ExerciseSession exerciseSession) {
        Entity entity = null;
        try {

            String entityId = CustomBase64NXRScheme.convertHexUUIDToBase64String(exerciseSession.id);
            String entityName =
                    userInfo.firstName + "'s " + ExerciseHistoryItem.returnTimeCovered(exerciseSession.secondsExercised) + " of "
                            + exerciseSession.exerciseDisplayActivity;
            entity = new Entity(entityId, entityName);

        }
        catch (IOException e) {
        }

        return entity;
    }

    /**
     * Same as getEntityFromExerciseSession, but the caller supplies the activity text instead of
     * the session's display activity.
     */
    public static Entity getEntityFromExerciseSessionAndName(UserInfo userInfo, ExerciseSession exerciseSession,
            String exerciseName) {
        Entity entity = null;
        try {

            String entityId = CustomBase64NXRScheme.convertHexUUIDToBase64String(exerciseSession.id);
            String entityName =
                    userInfo.firstName + "'s " + ExerciseHistoryItem.returnTimeCovered(exerciseSession.secondsExercised) + " of "
                            + exerciseName;
            entity = new Entity(entityId, entityName);

        }
        catch (IOException e) {
        }

        return entity;
    }

    /**
     * Null for a missing key, a null value or text Float.parseFloat rejects.
     */
    public static Float getFloatValue(Map<String, ?> mapItem, String propertyName) {

        Float propertyValue = null;
        try {
            propertyValue = Float.parseFloat(mapItem.get(propertyName).toString());
        }
        catch (Exception ex) {
            // exception on purpose
        }
        return propertyValue;

    }

    /**
     * Identical to getFloatValue: failures give null, not 0, unlike getDoubleValueFromMap.
     */
    public static Float getFloatValueFromMap(Map<String, ?> mapItem, String propertyName) {
        Float propertyValue = null;

        try {
            propertyValue = Float.parseFloat(mapItem.get(propertyName).toString());
        }
        catch (Exception ex) {
            // exception on purpose
        }
        return propertyValue;

    }

    /**
     * A null timezoneId leaves the formatter on the device zone, and an id getTimeZone does not
     * know formats in GMT; an invalid format pattern throws IllegalArgumentException.
     */
    public static String getFormatedDate(Date date_time, String format, String timezoneId) {

        SimpleDateFormat sdfLocalTime = new SimpleDateFormat(format);

        if (timezoneId != null) {
            sdfLocalTime.setTimeZone(TimeZone.getTimeZone(timezoneId));
        }

        return sdfLocalTime.format(date_time);
    }

    /**
     * Returns the current time when parsing fails, and only a leading part of dateTime has to
     * match formatString.
     */
    public static Date getFormatedDate(String dateTime, final String formatString) {
        final SimpleDateFormat formatter = new SimpleDateFormat(formatString);
        Date date = new Date();
        try {
            date = formatter.parse(dateTime);
        }
        catch (ParseException e) {
        }
        return date;
    }

    /**
     * Returns {width, height}, always square, chosen by screen class: extra-large is tested first,
     * then large, else the smallest size, so a large screen that is not extra-large gets 110 by
     * 110.
     */
    public static int[] getFriendProfilePicResolution(final Activity context) {
        final int[] resolution = new int[2];
        if (ScreenHelper.isExtraLargeScreen(context)) {
            resolution[0] = 150;
            resolution[1] = 150;

        } else if (ScreenHelper.isLargeScreen(context)) {
            resolution[0] = 110;
            resolution[1] = 110;

        } else {
            resolution[0] = 60;
            resolution[1] = 60;
        }
        return resolution;
    }

    /**
     * Html.fromHtml turns the input into plain text, dropping real tags and decoding entities, so
     * a literal <strong> can appear afterwards only where the input held it escaped, such as
     * &lt;strong&gt;. The later steps therefore work on that decoded markup and on backslash
     * escapes like \r\n that arrive as two-character text, and the result may hold <br/> markup.
     */
    public static String getHtmlFromString(String htmlString, boolean isOverview) {
        String html = Html.fromHtml(htmlString).toString();
        if (!isOverview) {
            // Applies only to non-overview text. The text before the first "<strong>" that is
            // followed by a word character, a space plus a word character, or a quote plus a word
            // character loses its escaped line breaks and &nbsp;.
            Pattern pattern = Pattern.compile("<strong>\\w|<strong> \\w|<strong>'\\w");
            Matcher matcher = pattern.matcher(html);
            if (matcher.find()) {
                // split with limit 2 cuts only at the first match, so splitString[1] keeps the
                // rest intact, later <strong> tags included; split removes the match, and
                // matcher.group() puts it back.
                String[] splitString = pattern.split(html, 2);
                String replaceText = matcher.group();
                html = "";
                if (splitString[0] != null) {
                    // The pattern matches backslash-r-backslash-n and backslash-n-backslash-n as
                    // literal text, plus &nbsp; as text, removing them only before the first
                    // <strong>; later ones go through the general replacements below.
                    splitString[0] = splitString[0].replaceAll("\\\\r\\\\n|&nbsp;|\\\\n\\\\n", "");
                    html += splitString[0];
                }
                if (replaceText != null) {
                    html += replaceText;
                }
                if (splitString[1] != null) {
                    html += splitString[1];
                }
            }
        }
        if (html.equals("")) {
            html = Html.fromHtml(htmlString).toString();
        }
        // These turn the text escapes into markup or plain characters: \r\n and \n\n become <br/>,
        // \" becomes a quote and \' an apostrophe.
        html = html.replaceAll("\\\\r\\\\n", "<br/>");
        html = html.replaceAll("\\\\n\\\\n", "<br/>");
        html = html.replaceAll("\\\\\"", "\"");
        html = html.replaceAll("\\\\'", "'");
        // Both patterns are lazy and . does not match line breaks, so an img tag is cut up to its
        // first > and a div up to the first /div on the same line.
        html = html.replaceAll("<img.*?>", "");
        html = html.replaceAll("<div.*?/div>", "");
        // Leading breaks are removed repeatedly: <strong><br/><br/>Title becomes <strong>Title,
        // and <br/><br/>Text becomes Text.
        while (html.startsWith("<strong><br/>")) {
            html = html.replaceFirst("<strong><br/>", "<strong>");
        }
        while (html.startsWith("<br/>")) {
            html = html.replaceFirst("<br/>", "");
        }
        return html;
    }

    /**
     * A missing key returns null before any parsing. Decimal text is truncated at the dot rather
     * than rounded: "12.7" gives 12 and "-3.9" gives -3. The retry parse sits in the catch with no
     * try of its own, so ".5" leaves an empty string and its NumberFormatException reaches the
     * caller; a null value fails in toString and gives null.
     */
    public static Integer getIntValue(Map<String, ?> mapItem, String propertyName) {
        Integer propertyValue = null;
        String numberString = null;
        if (!mapItem.containsKey(propertyName)) {

            propertyValue = null;
        } else {
            try {
                numberString = mapItem.get(propertyName).toString();
                propertyValue = Integer.parseInt(numberString);
            }
            catch (Exception ex) {
                if (numberString != null && numberString.contains(".")) {
                    numberString = numberString.substring(0, numberString.indexOf("."));
                    propertyValue = Integer.parseInt(numberString);
                } else {
                    propertyValue = null;
                }
            }
        }

        return (propertyValue);
    }

    // returns 0 when the integer value is missing or can't be read

    public static Integer getIntValueFromMap(Map<String, ?> mapItem, String propertyName) {
        Integer propertyValue = null;
        String numberString = null;
        if (!mapItem.containsKey(propertyName)) {

            propertyValue = 0;
        } else {
            try {
                numberString = mapItem.get(propertyName).toString();
                propertyValue = Integer.parseInt(numberString);
            }
            catch (Exception ex) {
                // numberString is still null only when the stored value was null, because toString
                // threw before the assignment.
                if (numberString == null) {
                    return 0;
                } else if (numberString.contains(".")) {
                    numberString = numberString.substring(0, numberString.indexOf("."));
                    // Same truncation at the dot as getIntValue, so "7.9" gives 7; text without a
                    // dot falls to null here and then to 0 at the return.
                    propertyValue = Integer.parseInt(numberString);
                } else {
                    propertyValue = null;
                }
            }
        }

        return (propertyValue != null ? propertyValue : 0);
    }

    public static String getLastPathSegmentFromUrl(String urlString) {
        return urlString.replaceFirst(".*/([^/?]+).*", "$1");
    }

    /**
     * Each test is an upper bound checked in order, so each title covers the levels from the
     * previous bound up to one below its own: 1 and below give Novice, 9 gives Acolyte, 10 gives
     * Agent, and 90 or more give the last title.
     */
    public static String getLevelTitle(int level) {
        return level < 2 ? "Novice" : level < 10 ? "Acolyte" : level < 20 ? "Agent"
                : level < 30 ? "Captain" : level < 40 ? "Veteran" : level < 50 ? "Hero" : level < 60 ? "Champion" : level < 70 ? "Master"
                        : level < 80 ? "Superhero" : level < 90 ? "Grand Master" : "Rising Dragon";
    }

    /**
     * Locale.toString joins language and country with an underscore, such as en_US; getUserAgent
     * inserts it as is.
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }


    /**
     * Long.parseLong rejects decimals, so "12.5" gives null here, while getIntValue truncates it.
     */
    public static Long getLongValue(Map<String, ?> mapItem, String propertyName) {

        Long propertyValue = null;
        try {
            propertyValue = Long.parseLong(mapItem.get(propertyName).toString());
        }
        catch (Exception ex) {
            propertyValue = null;
        }
        return propertyValue;
    }

    /**
     * Same as getLongValue, but every failure returns 0.
     */
    public static Long getLongValueFromMap(Map<String, ?> mapItem, String propertyName) {
        Long propertyValue = null;
        try {
            propertyValue = Long.parseLong(mapItem.get(propertyName).toString());
        }
        catch (Exception ex) {
            propertyValue = null;
        }
        if (propertyValue == null) {
            propertyValue = 0L;
        }
        return propertyValue;
    }

    /**
     * Splits minutes into whole hours and the rest: 125 gives 2h 5m, 60 gives 1h 0m, 45 gives 45m,
     * and 0 gives a dash.
     */
    public static String getMinsInHHMM(int totalminutes) {
        int inmins = totalminutes;
        int hours, mins;

        hours = inmins / 60;
        inmins = inmins % 60;
        mins = inmins;

        if (hours == 0 && mins == 0) {
            return "-";
        }

        return hours == 0 ? mins + "m" : hours + "h " + mins + "m";
    }

    /**
     * Same arithmetic as getMinsInHHMM with longer unit words, so 125 gives 2hr 5min.
     */
    public static String getMinsInHHMMM(int totalminutes) {
        int inmins = totalminutes;
        int hours, mins;

        hours = inmins / 60;
        inmins = inmins % 60;
        mins = inmins;

        if (hours == 0 && mins == 0)
            return "-";

        return hours == 0 ? mins + "min" : hours + "hr " + mins + "min";
    }

    /**
     * Only the leading yyyy-MM-dd has to match, so a full timestamp is accepted and its time
     * ignored. The month name follows the device locale, and the day of month (1 to 31) indexes
     * ActivityFeed.suffixes for the ending placed after the two-digit day; unparseable text
     * returns null.
     */
    public static String getMonthandDate(String dateTime) {
        Date date = new Date();
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat newDateformat = new SimpleDateFormat("MMMM dd");
        String monthDate = null;

        try {
            date = dateformat.parse(dateTime);
            monthDate = newDateformat.format(date);
        }
        catch (ParseException e) {
            return null;
        }
        return (monthDate + ActivityFeed.suffixes[date.getDate()]);
    }

    public static int getMyProcessId() {
        return android.os.Process.myPid();
    }

    // unix timestamp counted from 2001-01-01 UTC instead of 1970-01-01
    public static long getZaltatoSpecificTimestamp() {
        // getUnixTimestamp already truncates to whole seconds, so the shifted value is in seconds
        // too.
        return getUnixTimestamp() - 978307200;
    }

    public static String getOSVersion() {
        return "Android OS " + Build.VERSION.RELEASE;
    }

    /**
     * Turns a four-digit offset, optionally led by '-', into a GMT zone id with the hour's leading
     * zero dropped: "-0500" gives GMT-5:00, "0530" gives GMT+5:30 and "1000" gives GMT+10:00. A
     * positive value is read without a sign. Any exception, from a short string or null, is caught
     * and the text built so far returned, such as GMT for null.
     */
    public static String getOffsetValue(String offset_str) {
        String offset = "GMT";
        try {
            if (offset_str.charAt(0) == '-') {
                offset += "-";
                if (offset_str.charAt(1) != '0') {
                    offset += offset_str.charAt(1);
                }
                // charAt(2) + ":" is char plus String, so this concatenates text; two chars added
                // first would sum as numbers.
                offset += offset_str.charAt(2) + ":" + offset_str.charAt(3) + offset_str.charAt(4);
            } else {
                offset += "+";
                if (offset_str.charAt(0) != '0') {
                    offset += offset_str.charAt(0);
                }
                offset += offset_str.charAt(1) + ":" + offset_str.charAt(2) + offset_str.charAt(3);
            }
        }
        catch (Exception e) {

        }
        return offset;
    }

    /**
     * Same screen-class tiers as getFriendProfilePicResolution with smaller squares of 90, 70 or
     * 40.
     */
    public static int[] getProfilePicResolution(final Activity context) {
        final int[] resolution = new int[2];
        if (ScreenHelper.isExtraLargeScreen(context)) {
            resolution[0] = 90;
            resolution[1] = 90;
        } else if (ScreenHelper.isLargeScreen(context)) {
            resolution[0] = 70;
            resolution[1] = 70;
        } else {
            resolution[0] = 40;
            resolution[1] = 40;
        }
        return resolution;
    }

    /**
     * ProgressDialog.show creates and displays the dialog at once, so the caller only has to
     * dismiss the returned instance.
     */
    public static ProgressDialog getProgressDialog(Context context) {
        return ProgressDialog.show(context, MessagesConstants.DIALOG_PROGRESS_GENERIC_TITLE,
                MessagesConstants.DIALOG_PROGRESS_GENERIC_TEXT);
    }

    // this returns a random integer
    public static int getRandomInteger(int max) {
        // The range is 0 inclusive to max exclusive; Random.nextInt throws
        // IllegalArgumentException when max is 0 or negative.
        Random rand = new Random();
        int random_num = rand.nextInt(max);
        return random_num;
    }

    /**
     * Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...] form, read in the device zone,
     * and throws IllegalArgumentException otherwise. The span to now is given at minute resolution
     * with abbreviated DateUtils wording in the device language.
     */
    public static String getRelativeTime(String formatedDate) {
        Timestamp ts = Timestamp.valueOf(formatedDate);
        Date date = Calendar.getInstance().getTime();

        Timestamp t2 = new Timestamp(date.getTime());

        CharSequence elapsedName =
                DateUtils.getRelativeTimeSpanString(ts.getTime(), t2.getTime(), DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE);

        return elapsedName.toString();
    }

    /**
     * There is no entry for "4", so it and any other unknown code, null included, return null.
     */
    public static String getStatus(String number) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("1", "New");
        map.put("2", "In Progress");
        map.put("3", "Completed");
        map.put("5", "Finalized");
        return map.get(number);
    }

    /**
     * Reads one byte at a time through the buffer until -1, then decodes all bytes with the
     * platform default charset; the stream is left open.
     */
    public static String getStringFromInputStream(InputStream is) throws IOException {
        BufferedInputStream buf = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int read;
        read = buf.read();
        while (read != -1) {
            baos.write((byte) read);
            read = buf.read();
        }
        return baos.toString();
    }

    /**
     * Returns toString of the stored value, so numbers come back as their text; a missing key or
     * null value gives null.
     */
    public static String getStringValue(Map<String, ?> mapItem, String propertyName) {

        String propertyValue = null;
        try {
            propertyValue = mapItem.get(propertyName).toString();
        }
        catch (Exception ex) {
            // exception thrown on purpose
        }
        return propertyValue;
    }

    /**
     * Like getStringValue, but a missing or null entry becomes an empty string.
     */
    public static String getStringValueFromMap(Map<String, ?> mapItem, String propertyName) {
        String propertyValue = null;
        try {
            propertyValue = mapItem.get(propertyName).toString();
        }
        catch (Exception ex) {
            // exception thrown on purpose
        }
        if (propertyValue == null) {
            propertyValue = "";
        }
        return propertyValue;
    }


    /**
     * Replaces every (TM) and (R) with the symbol resources, each first run through Html.fromHtml,
     * then passes the whole name through Html.fromHtml again, so tags in the name are dropped and
     * entities decoded.
     */
    public static String getSymbolizedExerciseDisplayName(String exerciseDisplayActivity, Context context) {
        String symbolizedString = exerciseDisplayActivity;
        if (symbolizedString.contains("(TM)")) {
            CharSequence formattedString =
                    Html.fromHtml(context.getResources().getString(R.string.trade_mark_symbol));
            symbolizedString = symbolizedString.replace("(TM)", formattedString);
        }

        if (symbolizedString.contains("(R)")) {
            CharSequence formattedString =
                    Html.fromHtml(context.getResources().getString(R.string.registered_symbol));
            symbolizedString = symbolizedString.replace("(R)", formattedString);
        }
        return Html.fromHtml(symbolizedString).toString();
    }

    /**
     * The size 16 is in scaled pixels, while the padding of 7 on left, top and right and 0 at the
     * bottom is in raw pixels and does not scale with density.
     */
    public static TextView getTextView(String title, int textColor, int backgroundColor, Context context) {
        TextView txtView = new TextView(context);
        txtView.setTextColor(textColor);
        txtView.setTextSize(16.0f);
        txtView.setText(title);
        txtView.setBackgroundColor(backgroundColor);
        txtView.setPadding(7, 7, 7, 0);
        txtView.setGravity(Gravity.CENTER);

        return txtView;
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static long getUnixTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Fills the template's three placeholders in turn from getDeviceName, getOSVersion and
     * getLocale.
     */
    public static String getUserAgent() {
        String userAgent =
                "Zaltato 1.0 (#device#; Android OS #os_version#; #locale#)".replace("#device#", getDeviceName())
                        .replace("#os_version#", getOSVersion()).replace("#locale#", getLocale());

        return userAgent;
    }

    public static String getValueFromString(int id, Context context) {
        return context.getString(id);
    }

    /**
     * The context must be an Activity; any other Context throws ClassCastException.
     */
    public static void goBack(Context context) {
        ((Activity) context).onBackPressed();
    }

    /**
     * Compares as strings, so any CharSequence works, and returns -1 when searchChar is absent.
     */
    static int indexOf(CharSequence cs, CharSequence searchChar, int start) {
        return cs.toString().indexOf(searchChar.toString(), start);
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * True when the active network is connected or still connecting, so a network coming up
     * already counts; no active network gives false.
     */
    public static boolean isInternetReachable(Context context) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return !(activeNetInfo == null || !activeNetInfo.isConnectedOrConnecting());
    }

    /**
     * Same test on a ConnectivityManager the caller already obtained; any other object throws
     * ClassCastException.
     */
    public static boolean isInternetReachable(Object connectivityManagerService) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) connectivityManagerService;
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return !(activeNetInfo == null || !activeNetInfo.isConnectedOrConnecting());
    }

    // true for HTC devices running an API level below 11
    public static boolean isLoweVersionHTC() {
        int buildVersion = android.os.Build.VERSION.SDK_INT;
        String manufacturer = android.os.Build.MANUFACTURER;
        boolean isLowerVersionHTC = buildVersion < 11 && manufacturer.equals("HTC");
        return isLowerVersionHTC;
    }

    /**
     * Reads the is_tablet boolean resource only from API 11 (Honeycomb) on; older versions and a
     * failing lookup give false.
     */
    public static boolean isTabletScreen(Activity activity) {
        boolean result = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                result = activity.getResources().getBoolean(R.bool.is_tablet);
            }
        }
        catch (Exception ex) {

        }
        return result;
    }

    public static boolean isValidEmailAddress(final String email) {
        String pattern = ".+@.+\\.[a-z]+";
        return Pattern.compile(pattern).matcher(email).matches();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the fixed package is absent, which turns
     * into false.
     */
    public static boolean kiipInstalled(final Activity activity) {
        final PackageManager packageManager = activity.getPackageManager();
        try {
            packageManager.getPackageInfo("me.kiip.kiipsake", PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Wraps description in an anchor for url: ("Help", "u") gives <a href="u">Help</a>.
     */
    public static String linkify(String description, String url) {
        return "<a href=\"" + url + "\">" + description + "</a>";
    }

    /**
     * Shows the system chooser for a send intent with one recipient, subject and body;
     * startActivity needs an Activity context here, because FLAG_ACTIVITY_NEW_TASK is not set.
     */
    public static void openMailComposer(Context context, String toEmail, String subject, String message) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {toEmail});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        // Need to set the type of intent to something that works with email
        // for the chooser to be expected, but this isn't necessarily a
        // meaningful label. For I actual attached file it would be the
        // content type of that file.
        emailIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(emailIntent, "Sending email"));
    }

    /**
     * Same as the three-text form, with the uri added as EXTRA_STREAM.
     */
    public static void openMailComposer(Context context, String toEmail, String subject, String message, Uri uri) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {toEmail});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

        // Need to set the type of intent to something that works with email
        // for the chooser to be expected, but this isn't necessarily a
        // meaningful label. For I actual attached file it would be the
        // content type of that file.
        emailIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(emailIntent, "Sending email"));
    }



    /**
     * Same as the first form with one CC address; the second and third strings are To and CC, not
     * To and subject as in the shorter overload.
     */
    public static void openMailComposer(Context context, String toEmail, String ccEmail, String subject, String message) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {toEmail});
        emailIntent.putExtra(Intent.EXTRA_CC, new String[] {ccEmail});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        // Need to set the type of intent to something that works with email
        // for the chooser to be expected, but this isn't necessarily a
        // meaningful label. For I actual attached file it would be the
        // content type of that file.
        emailIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(emailIntent, "Sending email"));
    }



    /**
     * Calls FlurryHelper.startSession before logEventNotTimed records the url, then opens it.
     * Request code 1212 lets the calling activity recognise the return in onActivityResult, and
     * SINGLE_TOP keeps an existing top instance from being stacked again.
     */
    public static void openRateAppUrl(Activity context, String url) {
        FlurryHelper.startSession(context);

        Map<String, String> params = new HashMap<String, String>();
        params.put("url", url);
        FlurryHelper.logEventNotTimed("V:Web", params);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivityForResult(browserIntent, 1212);
    }

    /**
     * Same logging as openRateAppUrl, then opens the url with request code 1111 and no extra
     * flags.
     */
    public static void openUrl(Activity context, String url) {
        FlurryHelper.startSession(context);

        Map<String, String> params = new HashMap<String, String>();
        params.put("url", url);
        FlurryHelper.logEventNotTimed("V:Web", params);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivityForResult(browserIntent, 1111);
    }

    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Takes minutes and goes through seconds, so secondsCovered is always 0 and totalMinutes
     * equals the input. Example: 135 splits into 2 hours and 15 minutes, printed as "2 hours, 15
     * minutes"; 45 gives "45 minutes"; 0 and any negative input give an empty string.
     */
    public static String returnTimeCovered(int minutesInput) {
        final int seconds_factor = 60; // number of seconds per minute
        final int minutes_factor = 60; // number of minutes per hour
        int totalSeconds, secondsCovered, totalMinutes, minutesCovered, hoursCovered;

        totalSeconds = minutesInput * seconds_factor;

        secondsCovered = totalSeconds % seconds_factor;

        // now get minutes, removing seconds
        totalMinutes = (totalSeconds - secondsCovered) / seconds_factor;

        // compute hours covered
        hoursCovered = totalMinutes / minutes_factor;

        // compute minutes covered (after hours)
        minutesCovered = totalMinutes % minutes_factor;

        StringBuilder timeCoverBuilder = new StringBuilder();

        if (hoursCovered > 0) {
            timeCoverBuilder.append(hoursCovered + " hours");
        }

        if (minutesCovered > 0) {
            if (hoursCovered > 0) {
                timeCoverBuilder.append(", ");
            }

            timeCoverBuilder.append(minutesCovered + " minutes");
        }

        return timeCoverBuilder.toString();
    }


    /**
     * Math.round rounds half up on the scaled value: 3.14159 becomes 314.159, rounds to 314, then
     * 3.14. The float overload widens to double, so it rounds the float's exact binary value.
     */
    public static double roundTwoDecimals(double d) {
        return Math.round(d * 100.0) / 100.0;
    }

    public static float roundTwoDecimals(float d) {
        return (float) (Math.round(d * 100.0) / 100.0);
    }

    /**
     * The cast requires an Activity context. Back, a touch outside or OK all close the dialog, and
     * show() is skipped while that activity is finishing.
     */
    public static void showAlertDialog(String message, CharSequence title, Context context) {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setMessage(message).setTitle(title).setCancelable(true)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = alertBuilder.create();
        alert.setCanceledOnTouchOutside(true);
        if (!((Activity) context).isFinishing()) {
            alert.show();
        }
    }

    /**
     * setCancelable(false) on the created dialog overrides the builder's setCancelable(true), so
     * back and outside touches do nothing and only OK closes it.
     */
    public static void showAlertDialogNotCancelable(String message, CharSequence title, Context context) {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setMessage(message).setTitle(title).setCancelable(true)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = alertBuilder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    public static void showLongToast(CharSequence text, Context context) {
        Toast toastLong = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toastLong.setGravity(Gravity.CENTER, 0, 0);
        toastLong.show();
    }

    /**
     * isWaterItent wins when both flags are true; with neither, the text view keeps whatever the
     * layout sets. Only OK dismisses the dialog, since outside touches are disabled.
     */
    public static void showPurchaseConfirmationDialog(Context context, boolean isWaterItent, boolean isSleep) {
        final Dialog dialog = new Dialog(context, R.style.ChoiceDialogue);
        dialog.setContentView(R.layout.dialog_inapp_purchase_finished);

        TextView tv = (TextView) dialog.findViewById(R.id.txtDialog);
        if (isWaterItent) {
            tv.setText("" + getValueFromString(R.string.IAP_PurchaseFinished_Water_Intake, context));
        } else if (isSleep) {
            tv.setText("" + getValueFromString(R.string.IAP_PurchaseFinished_Sleep_Module, context));
        }

        Button btnOK = (Button) dialog.findViewById(R.id.btnOk);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Make it so the user can't press outside of dialog to cancel it
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Copies the window's current attributes so that only width and height change when they
        // are written back.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        // This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public static void showShortToast(CharSequence text, Context context) {
        Toast toastShort = Toast.makeText(context, text, 5000);
        toastShort.setGravity(Gravity.CENTER, 0, 0);
        toastShort.show();
    }

    /**
     * The second setGravity replaces the first, placing the toast's top-left corner at the view's
     * top-left on screen as read by getLocationOnScreen.
     */
    public static void showVeryLongToastOnTop(CharSequence text, Context context, View viewToPopup) {
        Toast toastLong = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toastLong.setGravity(Gravity.CENTER, 0, 0);
        final int position[] = new int[2];
        viewToPopup.getLocationOnScreen(position);
        toastLong.setGravity(Gravity.TOP | Gravity.LEFT, position[0], position[1]);
        toastLong.show();
    }

    /**
     * FileWriter without an append flag replaces the file's contents and uses the platform default
     * charset. The writer is closed in the try and again in finally, where a second close does
     * nothing; IOExceptions are caught in both places, so the method returns normally either way.
     */
    public static void writeStringToFile(File file, String data) {
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            fileWriter.write(data);
            fileWriter.flush();
            fileWriter.close();
        }
        catch (IOException e) {

        }
        finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                }
                catch (IOException e) {
                }
            }
        }
    }

    /**
     * Unlike the rest of the class this is an instance method, so it needs a Funcs object. It
     * returns true when any network from getAllNetworkInfo whose type name is WIFI or MOBILE, in
     * any letter case, is connected; a connecting network does not count, unlike in
     * isInternetReachable.
     */
    public boolean haveNetworkConnection(Activity context) {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    haveConnectedWifi = true;
                }
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    haveConnectedMobile = true;
                }
            }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }
}
