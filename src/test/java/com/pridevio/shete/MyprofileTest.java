/*
 * Robolectric tests for the profile screen: it opens and shows the student, and its picture is
 * changed through the gallery or the camera after the permission checks. The Media content
 * provider, registered under the media authority, answers every query with one chosen file path.
 * png writes real pictures of unusual sizes, so a new picture is recognised by its bitmap width.
 * Results come back through the shadow's receiveResult, and stored reads the permission counters
 * the screen keeps in the Pridevio_ParentPerms preferences.
 */
package com.pridevio.shete;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile, its picture upload, the permission flows and the pick results. */
@RunWith(RobolectricTestRunner.class)
public class MyprofileTest {

    @Before
    public void setUp() {
        TestSupport.resetGlide(); // the profile picture is a Glide load
        TestSupport.server();
        TestSupport.login();
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /** Opens the profile from its home tile and waits for the student's details. */
    static Myprofile openProfile() {
        // Position 12 is the Profile tile in the home grid's order. The wait on the student's name
        // ensures the details have arrived before any check.
        Myprofile p = TestSupport.start(Myprofile.class, TestSupport.fromGrid(12));
        TestSupport.awaitText(p, "Aarav");
        return p;
    }

    /** Width of the bitmap on the round picture once it is there (0 while none). */
    static int pictureWidth(Myprofile p) {
        // Stays 0 until a bitmap drawable is set, so await can poll it until the expected size
        // appears.
        return p.civ.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) p.civ.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** Writes a w x h picture (a size the seed's 64 x 64 one doesn't have) to f. */
    static String png(File f, int w, int h) throws Exception {
        // Only the size matters: a blank RGB image whose width later identifies the picture on
        // screen.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getPath();
    }

    /** The media store's side of a gallery pick: one picture, whose DATA column is {@link #path}. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric makes the provider instance, not the test; picked sets it
         * before each gallery answer.
         */
        static String path;

        public boolean onCreate() { return true; }

        public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            // The cursor takes whatever columns were asked for and holds one row whose only value
            // is path, which fits a query for the DATA column alone. The Uri and the selection are
            // ignored.
            MatrixCursor c = new MatrixCursor(cols);
            c.addRow(new Object[]{path});
            return c;
        }

        public String getType(Uri u) { return "image/png"; }

        /** The framework has a camera's file output scanned first (MediaStore.scanFile). */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            // Answers with a file Uri for the path given in arg.
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }

        /**
         * These tests need no writes, so insert, delete and update do nothing.
         */
        public Uri insert(Uri u, ContentValues v) { return null; }

        public int delete(Uri u, String s, String[] a) { return 0; }

        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The gallery's answer: a content Uri whose DATA column is this path. */
    static Intent picked(String path) {
        Media.path = path;
        // Media.query ignores the Uri, so only its authority matters here.
        return new Intent().setData(Uri.parse("content://media/external/images/media/7"));
    }

    /** Taps the edit icon and picks CAMERA or GALLERY in the chooser. */
    static void choose(Myprofile p, boolean camera) {
        p.findViewById(R.id.image).performClick();
        // The chooser is the most recent dialog. mute_no takes the camera branch and mute_yes the
        // gallery branch.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Choose anyone to pick an image", ((TextView) d.findViewById(R.id.mutetv)).getText().toString());
        d.findViewById(camera ? R.id.mute_no : R.id.mute_yes).performClick();
    }

    /** Taps the edit icon, picks GALLERY (storage granted) and has the gallery answer. */
    static void galleryAnswers(Myprofile p, int result, Intent data) {
        // Storage is granted first, so the gallery opens at once instead of asking, and the next
        // intent started for result is the pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(p, false);
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers the result as the gallery would, against the request the pick was started with.
        shadowOf(p).receiveResult(pick, result, data);
    }

    static int stored(String key) {
        // A missing key reads as 0. The tests expect 2 after a denial and 1 after a grant.
        return TestSupport.prefs("Pridevio_ParentPerms").getInt(key, 0);
    }

    @Test
    public void profileShowsStudentAndGalleryPictureUploads() throws Exception {
        final Myprofile p = openProfile();
        String shown = TestSupport.text(p);
        assertTrue(shown, shown.contains("Sharma\n") && shown.contains("Class 5 - A") && shown.contains("14-08-2016")
                && shown.contains("080-41234567") && shown.contains("rahul.sharma@example.com"));
        // 64 is the width of the seeded picture, so it has loaded before the upload replaces it.
        await(p, 64); // the seed's picture
        p.password.performClick();
        assertEquals(Changepassword.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());

        // A 7 x 5 temp file makes the uploaded picture recognisable by its width of 7.
        galleryAnswers(p, Activity.RESULT_OK, picked(png(File.createTempFile("pick", ".png"), 7, 5)));
        TestSupport.awaitToast("Saved successfully");
        await(p, 7);
        JsonObject st = SchoolServer.data().getAsJsonArray("students").get(0).getAsJsonObject();
        // The new name is saved on the student record, and reopening the profile must load the
        // 7-wide picture from it.
        assertEquals("profile_STU101_1.png", st.get("image").getAsString());
        await(openProfile(), 7); // the next read names the new picture
    }

    /**
     * Polls until the round picture's bitmap has the given width.
     */
    static void await(final Myprofile p, final int width) {
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return pictureWidth(p) == width;
            }
        });
    }

    @Test
    public void galleryPermissionDeniedThenSettingsDialog() {
        Myprofile p = openProfile();
        choose(p, false);
        // Request code 11 is the storage request. Denying it stores 2 under write_sdcard and shows
        // the denial toast.
        assertEquals(11, shadowOf(p).getLastRequestedPermission().requestCode);
        p.onRequestPermissionsResult(11, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(2, stored("write_sdcard"));
        assertEquals("You have denied the permission required to use gallery", ShadowToast.getTextOfLatestToast());

        // Once a denial is stored, the next gallery choice shows a dialog instead of asking again,
        // and its button opens this app's details in the system settings.
        choose(p, false);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(R.id.mtextView)).getText().toString().startsWith("You have denied the permission required to use gallery."));
        d.findViewById(R.id.mbutton).performClick();
        Intent settings = shadowOf(p).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.pridevio.shete", settings.getDataString());
    }

    @Test
    public void cameraPermissionGrantedThenCapturedPictureUploads() throws Exception {
        Myprofile p = openProfile();
        choose(p, true);
        // Request code 12 is the camera request. Granting it stores 1 under camera and goes
        // straight on to the capture intent.
        assertEquals(12, shadowOf(p).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        p.onRequestPermissionsResult(12, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, stored("camera"));
        Intent capture = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera app would write to the EXTRA_OUTPUT file, so the test writes a 9 x 4 picture
        // there before reporting success.
        png(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 9, 4); // the camera app's part
        shadowOf(p).receiveResult(capture, Activity.RESULT_OK, null);
        TestSupport.awaitToast("Saved successfully");
        await(p, 9);

        choose(p, true);
        // A cancelled capture shows its toast and uploads nothing.
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("User cancelled image capture", ShadowToast.getTextOfLatestToast());

        // taken back in the system settings later: the stored 1 asks again, the camera stays shut
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        choose(p, true);
        assertEquals(12, shadowOf(p).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void cameraWithNoFolderForThePictureToasts() throws Exception {
        Myprofile p = openProfile();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // storage where no folder can be made (its root lies under a plain file)
        ShadowEnvironment.setExternalStorageDirectory(new File(File.createTempFile("nostorage", ""), "sdcard").toPath());
        choose(p, true);
        // The failure toast shows straight after the choice, with the camera permission already
        // granted.
        assertEquals("Capturing image failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryResultsThatUploadNothingToastAsWritten() throws Exception {
        Myprofile p = openProfile();
        // Four gallery answers in turn: cancelled, a path with no file, OK with no data, and an
        // empty file. Only the last reaches the server.
        galleryAnswers(p, Activity.RESULT_CANCELED, null);
        assertEquals("User cancelled file upload", ShadowToast.getTextOfLatestToast());
        galleryAnswers(p, Activity.RESULT_OK, picked("/no/such/picture.png"));
        assertEquals("Source File not exist ", ShadowToast.getTextOfLatestToast());
        galleryAnswers(p, Activity.RESULT_OK, null);
        assertEquals("Image Loading Failed", ShadowToast.getTextOfLatestToast());
        galleryAnswers(p, Activity.RESULT_OK, picked(File.createTempFile("empty", ".png").getPath()));
        TestSupport.awaitToast("No image received"); // the server's answer to an empty file
        // After all four answers, the student's picture name is still the seeded one.
        assertEquals("student.png", SchoolServer.data().getAsJsonArray("students").get(0).getAsJsonObject().get("image").getAsString());
    }

    @Test
    public void offlineToasts() {
        TestSupport.offline();
        Myprofile p = TestSupport.start(Myprofile.class);
        // Offline, the toast shows at once after start and no student details appear.
        assertEquals("No Internent", ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.text(p).contains("Aarav"));
    }

    @Test
    public void noReplyToasts() {
        // With the server stopped, the details request gets no reply, so only the toast shows.
        SchoolServer.stop();
        Myprofile p = TestSupport.start(Myprofile.class);
        TestSupport.awaitToast("Unable to contact server.Please Try Again");
        assertFalse(TestSupport.text(p).contains("Aarav"));
    }
}
