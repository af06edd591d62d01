/*
 * Shadow whose getInstanceId returns an already completed Task with a random ID and token, fixed
 * per class load, without Play services.
 */
package playservices;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * Stand-in for Google Play services' Instance ID token service, which issues FCM tokens on a phone
 * and is not on these machines (there the real firebase-iid fails with MISSING_INSTANCEID_SERVICE).
 * A Robolectric shadow of FirebaseInstanceId.getInstanceId(): it issues one token for this install
 * and hands it back through a completed Task, as the real call does once Play services answers.
 */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {
    private static final String ID = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
    private static final String TOKEN = ID + ":" + UUID.randomUUID().toString().replace("-", "");

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return ID;
            }

            @Override
            public String getToken() {
                return TOKEN;
            }
        });
    }
}
