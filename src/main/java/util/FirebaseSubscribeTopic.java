/*
 * Subscribes the device to Firebase Cloud Messaging topics and records each confirmed subscription
 * in the SharedPreferences file "FirebaseTopics" through KV. The "all" topic is kept as a boolean
 * key, and other topics as names in the "topics" string set. Local state changes only in a
 * completion callback after a successful task, so it lags the server and stays unchanged on
 * failure. Every method casts the given Context to Activity, so callers must pass an Activity.
 */
package util;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseSubscribeTopic {

    private static String FirebaseTopicsFileName = "FirebaseTopics";


    //   ****************** ALL ******************
    public static void subscribeGlobal(final Context context) {

        // check if subscribe before or not
        if (KV.With((Activity) context).file(FirebaseTopicsFileName).getBoolean("all", false))
            return;

        // The stored flag is the only guard, so the request is sent again until a previous
        // subscribe has succeeded and set the flag.
        String topic = "all";
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful())
                            KV.With((Activity) context).file(FirebaseTopicsFileName).put("all", true);
                    }
                });
    }

    /**
     * Sends the unsubscribe even when the flag is already false, and sets the flag to false only
     * after success.
     */
    public static void unSubscribeGlobal(final Context context) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("all")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful())
                            KV.With((Activity) context).file(FirebaseTopicsFileName).put("all", false);
                    }
                });
    }

    /**
     * Chooses the action from the locally stored flag, not from the server's state.
     */
    public static void toggleSubscribeGlobal(final Context context) {
        if (isSubscribeGlobal(context))
            unSubscribeGlobal(context);
        else
            subscribeGlobal(context);
    }

    /**
     * Runs once per preferences file. The marker key is written at once, before the subscribe
     * completes, so a failed first attempt is not repeated through this method.
     */
    public static void setSubscribeGlobalByDefault(final Context context) {
        if (KV.With((Activity) context).file(FirebaseTopicsFileName).contains("KEY_SUBSCRIBE_GLOBAL_BY_DEFAULT"))
            return;

        subscribeGlobal(context);
        KV.With((Activity) context).file(FirebaseTopicsFileName).put("KEY_SUBSCRIBE_GLOBAL_BY_DEFAULT", true);
    }

    public static boolean isSubscribeGlobal(final Context context) {
        return KV.With((Activity) context).file(FirebaseTopicsFileName).getBoolean("all", false);
    }


    //   ****************** TOPICS ******************
    public static void subscribe(final String topicName, final Context context) {
        // Topics already recorded as subscribed are skipped, so repeated calls send no request.
        if (isSubscribe(topicName, context))
            return;

        FirebaseMessaging.getInstance().subscribeToTopic(topicName)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful())
                            KV.With((Activity) context).file(FirebaseTopicsFileName)
                                    .putToStringSet("topics", topicName);
                    }
                });
    }

    public static void unSubscribe(final String topicName, final Context context) {
        // An unsubscribe is sent only for topics recorded locally.
        if (!isSubscribe(topicName, context))
            return;

        FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful())
                            KV.With((Activity) context).file(FirebaseTopicsFileName)
                                    .removeFromStringSet("topics", topicName);
                    }
                });
    }

    /**
     * Iterates the set as it is read now. Each topic is removed later in its own callback, which
     * stores a new set rather than changing this one.
     */
    public static void unSubscribeAll(final Context context) {
        for (String topic : KV.With((Activity) context).file(FirebaseTopicsFileName).getStringSet("topics"))
            unSubscribe(topic, context);
    }

    /**
     * An absent "topics" key yields an empty set, so any topic reads as not subscribed.
     */
    public static boolean isSubscribe(final String topicName, final Context context) {
        return KV.With((Activity) context).file(FirebaseTopicsFileName).getStringSet("topics").contains(topicName);
    }

}
