/*
 * Checks sending the sum of stored chapter scores by SMS. The upload prompt opens from high scores
 * with LEFT_SOFT, and the outcome depends on where the sms.outbox property points; the SMS
 * Connection appends each message there as address, tab, text. Test a uses a file it can create
 * and reads the line back. Test b uses a directory, so the write fails and the failure screen's
 * retry and cancel are checked.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 9: the total is sent by SMS through the stand-in network's outbox. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UploadTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.bootToMenu(true);
        // A best score for chapter 3, as an earlier game would have stored it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(57);
        // With 57 in record 3 of the freshly wiped store, openUpload waits until the high-scores
        // screen shows scoreSum 57.
        RecordStore.openRecordStore("data", false).setRecord(3, bytes.toByteArray(), 0, 4);
    }

    private static void openUpload() {
        // FIRE opens high scores from the menu item the caller left the cursor on; test a moves it
        // down first, and test b finds it still there.
        Phone.tap(Canvas.FIRE);
        Phone.waitFor(() -> GameCanvas.state == 3 && Phone.game().scoreSum == 57, 3000);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(14, GameCanvas.state);
    }

    @Test
    public void a_confirmingSendsTheStoredTotalAndShowsSuccess() throws Exception {
        // The temporary file is deleted so that send creates it and the read shows only this
        // test's line.
        File outbox = File.createTempFile("outbox", ".txt");
        outbox.delete();
        System.setProperty("sms.outbox", outbox.getPath());
        Phone.tap(Canvas.DOWN);
        openUpload();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.state == 15, 3000);
        assertEquals("10000000\tYOUR_SERVICE_CODE 57\n", new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, GameCanvas.state);
    }

    @Test
    public void b_aFailedSendOffersRetryAndCancelGoesBackToHighScores() throws Exception {
        // FileOutputStream cannot open a directory, so send throws and the game shows state 16.
        // There LEFT_SOFT retries back to the prompt, and RIGHT_SOFT cancels to high scores.
        System.setProperty("sms.outbox", Files.createTempDirectory("outbox").toString());
        openUpload();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.state == 16, 3000);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(14, GameCanvas.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, GameCanvas.state);
    }
}
