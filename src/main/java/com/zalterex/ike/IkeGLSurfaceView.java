/*
 * Creates the renderer, picks OpenGL ES 2 or 1 from the device configuration, and forwards key,
 * touch and sensor input to native code through IkeNative's static methods. Touch and sensor
 * forwarding holds the renderer's monitor, so these native calls never overlap with other code
 * that locks the same renderer object. Sensors stay off until enableSensor registers this view as
 * the listener. The SensorManager lives in a static field that the constructor sets, so
 * enableSensor and sensorAvailable need a view to have been built first.
 */
package com.zalterex.ike;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

class IkeGLSurfaceView extends GLSurfaceView implements View.OnKeyListener, View.OnTouchListener,
        SensorEventListener
{
    static final float ALPHA = 0.0f;
    /**
     * Reused buffer that receives a 4x4 rotation matrix for each rotation-vector event, which is
     * why it holds 16 floats.
     */
    private final float[] mRotationMatrix = new float[16];

    // Sensor listener related
    private static SensorManager mSensorManager;
    public boolean mOpenGlEs2 = false;
    IkeGLRenderer mRenderer;
    /**
     * Receives azimuth, pitch and roll in radians from SensorManager.getOrientation.
     */
    private float[] mOrientation = new float[3];

    public IkeGLSurfaceView(Context context) {
        super(context);
        Log.d("JIKE", "Created surface view");

        mRenderer = new IkeGLRenderer();

        ActivityManager activityManager
            = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means 2.0, and a
        // device reporting 0x30000 also takes the version 2 branch.
        mOpenGlEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
        if (mOpenGlEs2) {
            Log.d("JIKE", "Setting opengl 2 version");
            setEGLContextClientVersion(2);
        } else {
            setEGLContextClientVersion(1);
        }

        // GLSurfaceView throws if the client version is set after the renderer, so setRenderer has
        // to follow the version calls above.
        setRenderer(mRenderer);
        // The view must be focusable and hold focus, or key events never reach onKey.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        setOnKeyListener(this);
        setOnTouchListener(this);

        // Get an instance of the SensorManager
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    protected IkeGLRenderer getRenderer() {
        return mRenderer;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Down and up events go to native code; any other key action is dropped. Returning false
        // lets the system handle the key as usual.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            IkeNative.onNativeKeyDown(keyCode);
        }
        else {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                IkeNative.onNativeKeyUp(keyCode);
            }
        }

        return false;
    }

    // Touch events
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = -1;
        int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
        // Index of the pointer that changed. For example, action 0x0105 gives actionCode 5
        // (ACTION_POINTER_DOWN) and index 1. For plain ACTION_DOWN and ACTION_UP the index is 0.
        int index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK)
                >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        // Native action codes: 0 is down, 1 is up, 2 is move. Other actions, such as
        // ACTION_CANCEL, stay -1 and send nothing.
        switch (actionCode) {
        case MotionEvent.ACTION_DOWN:
            action = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            action = 2;
            break;
        case MotionEvent.ACTION_UP:
            action = 1;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            action = 0;
            break;
        case MotionEvent.ACTION_POINTER_UP:
            action = 1;
            break;
        }

        // One MOVE event carries the positions of all active pointers, so each pointer is reported
        // rather than only the indexed one.
        if (action == 2) {
            synchronized (mRenderer) {
                for (int i = 0; i < event.getPointerCount(); i++) {
                    IkeNative.onNativeTouch(action, event.getPointerId(i),
                            event.getX(i), event.getY(i),
                            (float) (event.getPressure(i) * 1000.0));
                    // TODO maybe we could skip samples here?
                }
            }
            return true;
        }
        else if (action >= 0) {
            synchronized (mRenderer) {
                IkeNative.onNativeTouch(action, event.getPointerId(index),
                        event.getX(index), event.getY(index),
                        (float) (event.getPressure(index) * 1000.0));
            }
        }

        // Every touch event is consumed, including those not forwarded.
        return true;
    }

    public void enableSensor(int sensortype, boolean enabled) {
        if (enabled) {
            // Events arrive at game rate. The null handler delivers them on the main thread.
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(sensortype),
                    SensorManager.SENSOR_DELAY_GAME, null);
        }
        else {
            mSensorManager.unregisterListener(this,
                    mSensorManager.getDefaultSensor(sensortype));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * True when the device has a default sensor of that type.
     */
    public boolean sensorAvailable(int sensortype) {
        Sensor sensor = mSensorManager.getDefaultSensor(sensortype);
        if (sensor != null) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each event matches at most one of the type checks below.
        synchronized (mRenderer) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                IkeNative.onNativeAccel(event.values[0], event.values[1], event.values[2]);
            }
            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                // radians to degrees
                IkeNative.onNativeGyro(
                        event.values[0] * 57.29578f,
                        event.values[1] * 57.29578f,
                        event.values[2] * 57.29578f);
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                IkeNative.onNativeMagneticField(event.values[0], event.values[1], event.values[2]);
            }
            if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                // Rotation vector becomes a rotation matrix, then three angles in radians, then
                // degrees. For example, a yaw of 1.5708 rad is sent as about 90.0.
                SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
                SensorManager.getOrientation(mRotationMatrix, mOrientation);

                float yaw = mOrientation[0] * 57.29578f;
                float pitch = mOrientation[1] * 57.29578f;
                float roll = mOrientation[2] * 57.29578f;

                IkeNative.onNativeOrientation(yaw, pitch, roll);
            }
        }
    }
}
