/*
 * Watches the accelerometer, and the magnetometer when there is one, to detect the device lying
 * screen-down. On detection it either opens MainActivityGreen or sends the user to the home
 * screen. getInstance must run before registerSensors or unregisterSensors, since those use the
 * static instance and prefs it sets up. Sensors are attached only while the "facedownlock"
 * preference is on. onSensorChanged debounces the orientation test, and handleFaceDown rechecks
 * the preference and the foreground package before choosing an action by the face-down mode stored
 * in AppState.
 */
package com.sm.webbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class FaceDownLockController implements SensorEventListener {
    public static boolean lockEnabled = false;
    /**
     * Cleared by the constructor when no magnetic sensor exists; nothing shown sets it back to
     * true.
     */
    public static boolean magnetometerAvailable = true;
    private float threshold = 0;
    private int pendingCount = 0;
    float[] accelerometerValues = null;
    float[] magnetometerValues = null;
    /**
     * Number of consecutive readings that matched the face-down orientation; any non-matching
     * reading resets it to zero.
     */
    int tiltCount = 0;
    Sensor accelerometer = null;
    Sensor magnetometer = null;
    /**
     * Static, so all callers share one context and activity, and the latest getInstance call
     * overwrites them.
     */
    private static Context context;
    static SharedPreferences prefs;
    static FaceDownLockController instance;
    private SensorManager sensorManager;
    private static Activity activity;


    private FaceDownLockController(Context context, Activity activity) {
        this.context = context;
        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magnetometer==null){
            magnetometerAvailable = false;
        }
        this.activity = activity;

        prefs = this.context.getSharedPreferences(
                "settings", Context.MODE_PRIVATE);

    }

    public static FaceDownLockController getInstance(Context context,Activity activity) {
        if (instance == null) {
            instance = new FaceDownLockController(context,activity);
        }
        // Refreshed on every call, so later intents start from the most recently supplied
        // activity.
        instance.context = context;
        instance.activity = activity;
        return instance;
    }

    public static void registerSensors() {
        boolean lockFlag = prefs.getBoolean("facedownlock", false);
        if (lockFlag){
            System.out.println("MotionControlService.onResume() start accelometer");
            instance.sensorManager.registerListener(instance, instance.accelerometer, SensorManager.SENSOR_DELAY_UI);
            instance.sensorManager.registerListener(instance, instance.magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public static void unregisterSensors() {
        System.out.println("MotionControlService.onPause() stop accelometer");
        // Whatever the setting says now: it may have been turned off since registerSensors.
        instance.sensorManager.unregisterListener(instance);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With a magnetometer, the full orientation is computed; without one, only the sign of the
        // accelerometer's z axis is used.
        if (magnetometer!=null){
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues = event.values;
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magnetometerValues = event.values;
            }
            // Both sensors must have reported at least once before a rotation matrix can be built.
            if (accelerometerValues!=null && magnetometerValues!=null){
                // Create the different matrices we need when getting our orientation
                final float[] inR = new float[9];
                final float[] inclineM = new float[9];
                boolean success = SensorManager.getRotationMatrix(inR, inclineM, accelerometerValues, magnetometerValues);
                if (success) {
                    float[] orientVals = new float[3];
                    SensorManager.getOrientation(inR, orientVals);
                    // Angles are in radians: roll at least 1.5 either way (about 86 degrees),
                    // azimuth at most 1.0 and pitch above -1.0.
                    if ((orientVals[2] >= 1.5 ||
                            orientVals[2] <= -1.5)
                            && orientVals[0] <= 1.0f
                            && orientVals[1] > -1.0f) {
                        tiltCount++;
                        // Triggers on the fifth consecutive match, then starts counting again;
                        // events from either sensor count toward the five.
                        if (tiltCount > 4){
                            handleFaceDown();
                            tiltCount = 0;
                        }
                    }else{
                        tiltCount = 0;
                    }
                }
            }
        }else{
            if (magnetometer==null){
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    // A screen-down device reports gravity as negative z, so one such reading
                    // triggers at once, with no debounce.
                    boolean top = event.values[2]>=0;
                    if (!top){
                        handleFaceDown();
                    }
                }
            }
        }
    }

    private void handleFaceDown(){
        boolean lockFlag = prefs.getBoolean("facedownlock", false);
        if (lockFlag){
            // Acts only when that exact package is in the foreground.
            String packageName =  MainActivityRed.getForegroundPackage(context);
            if (packageName.equalsIgnoreCase("com.privatebrowser.hiddenwebbrowser")){
                System.out.println(" executWork "+packageName);
                int facedownMode = AppState.getFaceDownMode(context);
                // Mode 0 always opens green mode; 1 opens it at most once per 60000 ms, otherwise
                // goes home; 2 opens it only when the stored count is 1; 3 always goes home; any
                // other value does nothing.
                if (facedownMode == 0) {
                    openGreenMode();
                } else if (facedownMode == 1) {
                    long lastFaceDownTime = AppState.getLastFaceDownTime(context);
                    // Example: green mode opened at time t; a face-down at t plus 30 s goes home,
                    // and one at t plus 61 s opens green mode and stores the new time.
                    if (System.currentTimeMillis() - lastFaceDownTime > 60000) {
                        AppState.saveLastFaceDownTime(context, System.currentTimeMillis());
                        openGreenMode();
                    } else {
                        goHome();
                    }
                } else if (facedownMode == 2) {
                    int count = AppState.getFaceDownCount(context);
                    if (count == 1) {
                        openGreenMode();
                    } else {
                        goHome();
                    }
                } else if (facedownMode == 3) {
                    goHome();
                }
            }
        }
    }

    private void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // The home intent needs a new task to start outside this app's task stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private void openGreenMode() {
        Log.d("","YC :: call  setGreenModeCookie from helper1");
        AppState.setGreenModeCookie(context);
        // When the browser activity is flagged active, an existing MainActivityGreen in the task
        // is moved to the front instead of stacking another.
        if (BrowserActivity.activeFlag) {
            Intent intent = new Intent(activity, MainActivityGreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, MainActivityGreen.class);
            activity.startActivity(intent);
        }
        AppState.greenModeEnabled = false;
    }
}
