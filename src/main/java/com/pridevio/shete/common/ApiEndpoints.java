/*
 * Holds the server script paths the parent app requests. Screens append one of them to the base
 * link from string resources to build a request URL, as the homework screen does with get_hw. The
 * fields are public, static and not final, so any code can reassign them, and every later reader
 * sees the change.
 */
package com.pridevio.shete.common;

public class ApiEndpoints {
    public static String plogin = "parent-login.php";
    public static String get_schools="get-schools.php";
    /**
     * Ends with a question mark, so appending it to the base link gives a URL with an empty query
     * string. The homework request sends its parameters in the JSON body instead.
     */
    public static String get_hw="homework.php?";
    public static String get_absents="get-parent-absents.php";
    public static String get_attendance="get-student-attendance.php";
    public static String get_timetable="get-timetable.php";
    public static String get_examresults="get-exam-results.php";
    public static String get_exam_ttable="get-exam-timetable.php";
    public static String plogout="parent-logout.php";
    public static String get_studnt_info="get-student-info.php";
    public static String get_teachers_info="get-teachers.php";
    public static String compose_notif="compose-notifications-parent.php";
    public static String sent_notif="get-parent-sent-notifications.php";
    public static String inbox_notif="get-parent-notifications.php";
    public static String update_notification_status="update-notification-status.php";
    public static String slider_img="get-school-details.php";
    public static String cp="parent-change-pwd.php";
    public static String vtrack="track-trip.php";
    public static String payment_response_service="payment-response-service.php";
    public static String lessonplan="lessonplan.php";
    public static String get_fees="get-fees.php";
}
