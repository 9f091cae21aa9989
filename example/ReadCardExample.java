// The example: it plays the app and JavaScript (the host's part, no more) under Robolectric, which is
// this module's Android host here. It adds GalriDexPackage, calls the module's methods as JavaScript
// would, presents a card folder as a discovered IsoDep tag and prints what comes back.
// mvn test -Dtest=ReadCardExample [-Dcard=stubs/card -DdocumentNumber=.. -DdateOfBirth=.. -DexpiryDate=..]
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.galridex.GalriDexModule;
import com.galridex.GalriDexPackage;
import com.galridex.standin.EidChip;
import com.galridex.standin.ShadowEidChipIsoDep;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * The Config line installs ShadowEidChipIsoDep for every test here, so IsoDep traffic for the
 * dispatched tag goes to the chip placed in ShadowEidChipIsoDep.chip below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEidChipIsoDep.class)
public class ReadCardExample {
    @Test
    public void readCard() {
        // The phone: NFC hardware present and switched on
        Application app = RuntimeEnvironment.getApplication();
        // All three are set before the package creates the module, so NFC already reads as present
        // and switched on when the module is made.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);

        // The app: React Native's context, the package list, the host resumed with an activity
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        // Every event the module emits through RCTDeviceEventEmitter lands in onEvent as name and
        // payload, in the order sent; this takes the place of the JavaScript listener.
        reactContext.setJSModule(RCTDeviceEventEmitter.class, ReadCardExample::onEvent);
        // createNativeModules returns a one-element list holding a new GalriDexModule, hence the
        // cast of element 0.
        GalriDexModule galriDex = (GalriDexModule) new GalriDexPackage().createNativeModules(reactContext).get(0);
        // setup() drives the activity from create through resume; onHostResume then makes it the
        // context's current activity, which GalriDexModuleTest shows turns reader mode on and lets
        // openNfcSettings resolve.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext.onHostResume(activity);

        // JavaScript
        WritableNativeMap mrz = new WritableNativeMap();
        // These defaults are the values GalriDexModuleTest also uses with stubs/card; each can be
        // replaced with the -D options in the command above.
        mrz.putString("documentNumber", System.getProperty("documentNumber", "D23145890"));
        mrz.putString("dateOfBirth", System.getProperty("dateOfBirth", "900215"));
        mrz.putString("expiryDate", System.getProperty("expiryDate", "310101"));
        // Each call gets its own printing promise, so the output names the method that resolved or
        // rejected; the MRZ is set before the listener is registered and before the card arrives.
        galriDex.setMrzData(mrz, print("setMrzData"));
        galriDex.isEnabled(print("isEnabled"));
        galriDex.registerEIDListener(print("registerEIDListener"));

        // The card is held to the phone
        ShadowEidChipIsoDep.chip = new EidChip(new File(System.getProperty("card", "stubs/card")));
        // The tech list {3} is what makes this an IsoDep tag; GalriDexModuleTest shows a tag with
        // only {1} gets tag-discovered but no read. The one empty Bundle is the extras for that
        // one tech.
        Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {3}, new Bundle[] {new Bundle()}, 0L);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).dispatchTagDiscovered(tag);

        // Removing the listener turns reader mode off again, as GalriDexModuleTest checks;
        // openNfcSettings then resolves because the host still has the resumed activity.
        galriDex.removeEIDListener(print("removeEIDListener"));
        galriDex.openNfcSettings(print("openNfcSettings"));
    }

    /**
     * For the result event the payload is a WritableNativeMap whose images map holds faceImage as
     * a file path; printing that file's length shows the face image reached disk.
     */
    private static void onEvent(String eventName, Object data) {
        System.out.println("event " + eventName + ": " + data);
        if (eventName.equals("result")) {
            String faceImage = ((ReadableMap) ((WritableNativeMap) data).get("images")).getString("faceImage");
            System.out.println("face image file " + faceImage + ": " + new File(faceImage).length() + " bytes");
        }
    }

    /**
     * Builds a promise that only prints, labelled with the method name, so every outcome of the
     * calls above appears in the output.
     */
    private static Promise print(String method) {
        return new Promise() {
            @Override
            public void resolve(Object value) {
                System.out.println(method + " resolved: " + value);
            }

            @Override
            public void reject(String message) {
                System.out.println(method + " rejected: " + message);
            }

            @Override
            public void reject(String code, String message) {
                System.out.println(method + " rejected: " + code + " " + message);
            }
        };
    }
}
