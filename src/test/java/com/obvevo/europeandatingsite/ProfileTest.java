/*
 * Tests editing one's own profile through ProfileUpdateActivity. Saved fields show on the main
 * screen after it resumes, and a rejected token gives an error alert. A picked photo is copied to
 * the app's data folder, uploaded and shown full size. openUpdate opens the form from the main
 * screen and waits for its place list before a test touches it.
 */
package com.obvevo.europeandatingsite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends StubTest {

    static ProfileUpdateActivity openUpdate(Activity main) throws Exception {
        main.findViewById(R.id.buttonUpdate).performClick();
        final ProfileUpdateActivity update = Robolectric.buildActivity(ProfileUpdateActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The place spinner fills from the server's get_places; waiting for more than one entry
        // keeps a test from selecting a place before the list arrives.
        waitFor(() -> ((Spinner) update.findViewById(R.id.spinnerPlace)).getCount() > 1);
        return update;
    }

    @Test
    public void updatedProfileShowsOnMyProfile() throws Exception {
        ActivityController<MainActivity> controller = signUp("cara");
        ProfileUpdateActivity update = openUpdate(controller.get());
        type(update, R.id.editTextBio, "Likes hiking");
        type(update, R.id.editTextBirthDate, ProfileListFragment.birthDateYearsAgo(30, 0));
        ((Spinner) update.findViewById(R.id.spinnerGender)).setSelection(2);
        ((Spinner) update.findViewById(R.id.spinnerPlace)).setSelection(2);
        // The expected description below rests on position 2 of the spinners meaning Female and
        // Berlin.
        update.findViewById(R.id.buttonSave).performClick();
        waitFor(update::isFinishing);

        // The test relies on the resumed main screen fetching the saved profile again.
        controller.pause().resume();
        final TextView description = (TextView) controller.get().findViewById(R.id.textViewDescription);
        // The text is gender, the age from the birth date, and the place name, which the server
        // maps from code 2 to Berlin.
        waitFor(() -> description.getText().toString().equals("Female, 30, Berlin"));
        assertEquals("Likes hiking", ((TextView) controller.get().findViewById(R.id.textViewBio)).getText().toString());
    }

    @Test
    public void ageTurnsOnTheBirthday() {
        assertEquals("30", Helper.BirthDateToAge(ProfileListFragment.birthDateYearsAgo(30, 0)));
        // A birthday one day ahead has not been reached, so the age is one less.
        assertEquals("29", Helper.BirthDateToAge(ProfileListFragment.birthDateYearsAgo(30, 1)));
    }

    @Test
    public void refusedUpdateShowsAnError() throws Exception {
        Activity main = signUp("dora").get();
        // The server never issued this token, so profile_update refuses it; get_places needs no
        // token, so the form still loads.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("simple_token", "expired").commit();
        ProfileUpdateActivity update = openUpdate(main);
        update.findViewById(R.id.buttonSave).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Error.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void pickedPhotoIsKeptSentAndShown() throws Exception {
        Activity main = signUp("dan").get();
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // A black image 3 pixels wide and 2 high; its width of 3 is what the photo check below
        // waits for.
        ImageIO.write(new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", image);
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), image.toByteArray());

        ProfileUpdateActivity update = openUpdate(main);
        update.findViewById(R.id.buttonChoosePhoto).performClick();
        // Answers the photo picker with the file's URI, as the system would after a choice.
        shadowOf(update).receiveResult(shadowOf(update).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        waitFor(update::isFinishing);
        // The picked bytes must arrive unchanged in profile.jpg and, through the multipart upload,
        // on the server.
        assertArrayEquals(image.toByteArray(),
                Files.readAllBytes(new File(main.getApplicationInfo().dataDir, "profile.jpg").toPath()));
        assertArrayEquals(image.toByteArray(), StubServer.photos.get("dan"));

        main.findViewById(R.id.buttonBigPicture).performClick();
        final ImageView photo = (ImageView) Robolectric.buildActivity(PhotoViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get().findViewById(R.id.imageView);
        // Ion loads an image when its view is drawn
        waitFor(() -> {
            photo.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
            // An intrinsic width of 3 matches the 3-pixel image, so the shown drawable is that
            // photo.
            return photo.getDrawable().getIntrinsicWidth() == 3;
        });
    }
}
