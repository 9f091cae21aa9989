/*
 * Drives GalriDexModule as an app would: each test gets a Robolectric application with NFC present
 * and enabled, a React context whose device event emitter records events, and the module created
 * through GalriDexPackage. Promise outcomes collect as text in outcomes and emitted events as
 * name-payload pairs in events, both in call order. Card reads install an EidChip over a folder
 * and dispatch a mock tag, and the read completes inside that dispatch, so events can be checked
 * right after. The host is resumed only where a test needs a current activity or reader mode.
 */
package com.galridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.galridex.standin.EidChip;
import com.galridex.standin.ShadowEidChipIsoDep;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.jmrtd.lds.icao.DG7File;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The jobs, through GalriDexPackage as an app joins it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEidChipIsoDep.class)
public class GalriDexModuleTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    /**
     * Both lists live for one test and are never cleared, so a second card read in the same test
     * appends after the first read's events.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final List<Object[]> events = new ArrayList<>();
    private Application app;
    private ShadowNfcAdapter nfc;
    private ReactApplicationContext reactContext;
    private GalriDexModule module;
    private Activity activity;

    /**
     * NFC is switched on before the module is made; the activity is built and resumed, but the
     * React host is not, so each test decides when a current activity exists.
     */
    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        nfc = shadowOf(NfcAdapter.getDefaultAdapter(app));
        nfc.setEnabled(true);
        reactContext = new ReactApplicationContext(app);
        reactContext.setJSModule(RCTDeviceEventEmitter.class, (name, data) -> events.add(new Object[] {name, data}));
        List<NativeModule> modules = new GalriDexPackage().createNativeModules(reactContext);
        // The package must supply exactly one module.
        assertEquals(1, modules.size());
        module = (GalriDexModule) modules.get(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Promise promise() {
        return new Promise() {
            @Override
            public void resolve(Object value) {
                outcomes.add("resolved " + value);
            }

            @Override
            public void reject(String message) {
                outcomes.add("rejected " + message);
            }

            @Override
            public void reject(String code, String message) {
                // The two-argument reject keeps only the code, so assertions compare codes rather
                // than messages.
                outcomes.add("rejected " + code);
            }
        };
    }

    /**
     * Only the document number varies; the dates stay valid six-character values, so a rejection
     * comes from the number alone.
     */
    private void setMrz(String documentNumber) {
        WritableNativeMap mrz = new WritableNativeMap();
        mrz.putString("documentNumber", documentNumber);
        mrz.putString("dateOfBirth", "900215");
        mrz.putString("expiryDate", "310101");
        module.setMrzData(mrz, promise());
    }

    @Test
    public void registersAsGalriDexWithNoConstants() {
        assertEquals("GalriDex", module.getName());
        // An empty constants map means JavaScript gets no preset values from the module.
        assertTrue(module.getConstants().isEmpty());
    }

    @Test
    public void setMrzDataResolvesAndRejectsAnEmptyDocumentNumber() {
        setMrz("D23145890");
        setMrz("");
        assertEquals(List.of("resolved mrz data set successfully", "rejected error setting mrz data"), outcomes);
    }

    @Test
    public void isEnabledFollowsTheAdapter() {
        module.isEnabled(promise());
        // isEnabled reads the adapter at each call, so switching it off between calls changes the
        // second answer.
        nfc.setEnabled(false);
        module.isEnabled(promise());
        assertEquals(List.of("resolved true", "resolved false"), outcomes);
    }

    @Test
    public void openNfcSettingsNeedsTheCurrentActivity() {
        // Before onHostResume there is no current activity and the call rejects; afterwards it
        // resolves with an empty value and starts the NFC settings screen from that activity.
        module.openNfcSettings(promise());
        reactContext.onHostResume(activity);
        module.openNfcSettings(promise());
        assertTrue(outcomes.get(0).startsWith("rejected"));
        assertEquals("resolved ", outcomes.get(1));
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void listenerAndHostSwitchReaderMode() {
        // Reader mode follows both the host and the listener: on with resume, off with pause, on
        // again with registerEIDListener even while paused, and off with removeEIDListener.
        reactContext.onHostResume(activity);
        assertTrue(nfc.isInReaderMode());
        reactContext.onHostPause();
        assertFalse(nfc.isInReaderMode());
        module.registerEIDListener(promise());
        assertTrue(nfc.isInReaderMode());
        module.removeEIDListener(promise());
        assertFalse(nfc.isInReaderMode());
    }

    /**
     * Resumes the host and sets a valid MRZ before the chip is installed and the tag dispatched;
     * techs picks the tag's technologies, with one null extras slot per tech. The returned names
     * cover every event of the test so far, not only this read.
     */
    private List<String> readCard(File card, int... techs) {
        reactContext.onHostResume(activity);
        setMrz("D23145890");
        ShadowEidChipIsoDep.chip = new EidChip(card);
        nfc.dispatchTagDiscovered(Tag.createMockTag(new byte[] {1, 2, 3, 4}, techs, new Bundle[techs.length], 0L));
        List<String> names = new ArrayList<>();
        for (Object[] event : events) {
            names.add((String) event[0]);
        }
        return names;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void readsTheSampleCard() throws Exception {
        // The expected sequence is tag-discovered first, then ten events with progress 1 to 10 in
        // order, then result at index 11.
        List<String> names = readCard(new File("stubs/card"), 3);
        assertEquals("tag-discovered", names.get(0));
        for (int progress = 1; progress <= 10; progress++) {
            assertEquals(progress, ((Map<String, Object>) events.get(progress)[1]).get("progress"));
        }
        assertEquals("result", names.get(11));
        Map<String, Map<String, String>> result = (Map<String, Map<String, String>>) events.get(11)[1];
        assertEquals("HADDAD", result.get("basicDetails").get("surname"));
        assertEquals("LAYLA AMINA", result.get("basicDetails").get("name"));
        // The non-ASCII place of birth shows DG11 text survives decoding all the way to the result
        // map.
        assertEquals("\u0639\u0645\u0627\u0646", result.get("additionalDetails").get("placeOfBirth"));
        assertEquals("MINISTRY OF INTERIOR", result.get("additionalDocumentDetails").get("issuingAuthority"));
        // faceImage is a file path; decoding it gives a face image 60 pixels wide.
        assertEquals(60, BitmapFactory.decodeFile(result.get("images").get("faceImage")).getWidth());
        // The expected signature comes from the card's own 0107 file read as DG7 and
        // Base64-encoded with the DEFAULT flags, so the module's encoding must match it byte for
        // byte.
        DG7File dg7 = new DG7File(new FileInputStream("stubs/card/0107"));
        byte[] signature = new byte[dg7.getImages().get(0).getImageLength()];
        dg7.getImages().get(0).getImageInputStream().read(signature);
        assertEquals(Base64.encodeToString(signature, Base64.DEFAULT), result.get("images").get("signatureImageBase64"));
        // Fields the card does not fill reach JavaScript as null, not as the text "null"
        assertNull(result.get("basicDetails").get("DOBCheckDigit"));
        assertNull(result.get("additionalDocumentDetails").get("namesOfOtherPersons"));
        assertNull(result.get("images").get("imageOfRearBase64"));
        // The sample card has no DG14 and the test app no masterList: neither check passes
        Map<?, ?> outcome = (Map<?, ?>) events.get(11)[1];
        assertEquals(false, outcome.get("chipAuthSucceeded"));
        assertEquals(false, outcome.get("passiveAuthSuccess"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void optionalGroupsMayBeMissingButTheSodMayNot() throws Exception {
        // Deletions happen in a temporary copy, leaving stubs/card whole for the other tests.
        File card = temporaryFolder.newFolder();
        for (File file : new File("stubs/card").listFiles()) {
            Files.copy(file.toPath(), new File(card, file.getName()).toPath());
        }
        // The full card is read first, so any value carried over into the next read would show.
        readCard(new File("stubs/card"), 3);
        // With 0107 gone and the two files whose loss leaves the DG11 and DG12 fields null, the
        // read must still end in result.
        new File(card, "0107").delete();
        new File(card, "010B").delete();
        new File(card, "010C").delete();
        List<String> names = readCard(card, 3);
        assertEquals("result", names.get(names.size() - 1));
        Map<String, Map<String, String>> result = (Map<String, Map<String, String>>) events.get(events.size() - 1)[1];
        assertEquals("HADDAD", result.get("basicDetails").get("surname"));
        assertNull(result.get("additionalDetails").get("nameOfHolder"));
        assertNull(result.get("additionalDocumentDetails").get("issuingAuthority"));
        // Nothing is left over from the card read before
        assertNull(result.get("images").get("signatureImageBase64"));
        // Removing 011D as well, the group the test name says may not be missing, makes the last
        // event Error instead.
        new File(card, "011D").delete();
        names = readCard(card, 3);
        assertEquals("Error", names.get(names.size() - 1));
    }

    @Test
    public void aTagWithoutIsoDepIsNotRead() {
        // Tech 1 alone gives tag-discovered but neither a result nor an Error.
        List<String> names = readCard(new File("stubs/card"), 1);
        assertEquals("tag-discovered", names.get(0));
        assertFalse(names.contains("result") || names.contains("Error"));
    }
}
