/*
 * Opens ImageFullScreenActivity with an image address as the intent's data, as a chat picture
 * would open it. It then checks that the PhotoView ends up holding a decoded bitmap.
 */
package com.lorrono.baodiantvhd.panes;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import backend.BackendServer;
import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.TestSupport;
import com.lorrono.baodiantvhd.activity.ImageFullScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import uk.co.senab.photoview.PhotoView;

/** The full-screen picture a chat image opens: a zoomable view of the given address. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ImageFullScreenTest {

    @Before
    public void setUp() {
        BackendServer.start();
        BackendServer.reset();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void showsThePictureOfTheGivenAddress() {
        // The address is built from the app's api_base_url resource, so the picture is fetched
        // from BackendServer.
        String url = ApplicationContext.mContext.getString(R.string.api_base_url) + "img/chat-photo.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageFullScreenActivity.class);
        intent.setData(Uri.parse(url));
        ImageFullScreenActivity activity = Robolectric.buildActivity(ImageFullScreenActivity.class, intent).setup().get();
        PhotoView image = (PhotoView) activity.findViewById(R.id.image);
        // The picture loads asynchronously, so the test waits until the view holds a
        // BitmapDrawable.
        TestSupport.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        // A width above zero shows a real decoded image rather than an empty drawable.
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
    }
}
