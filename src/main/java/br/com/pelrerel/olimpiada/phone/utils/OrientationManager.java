/*
 * Turns Android sensor events into smoothed, scaled azimuth, pitch and roll values for the game.
 * init creates one shared instance, and registerListeners subscribes it to the magnetic field plus
 * accelerometer pair, the orientation sensor, or both. onSensorChanged then routes each event to a
 * handler that stores and averages it. The pair is combined through a rotation matrix only once
 * both vectors have arrived, while orientation readings are averaged directly. The getters read
 * the last averaged values, which stay 0 until their sensors report.
 */
package br.com.pelrerel.olimpiada.phone.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.cocos2d.nodes.CCDirector;

public class OrientationManager implements SensorEventListener
{
	/**
	 * Multipliers per source: orientation-sensor values arrive in degrees, while the angles from
	 * SensorManager.getOrientation are in radians, hence the larger pair factors below. For
	 * example, a pair roll of 0.1 rad gives 1000 * 0.1 = 100, and an orientation roll of 4 degrees
	 * gives -25 * 4 = -100.
	 */
	public static final int ORIENTATION_YAW_FACTOR = -25;
	public static final int ORIENTATION_ROLL_FACTOR = -25;
	
	public static final int MAGNETIC_FIELD_AND_ACCELEROMETER_YAW_FACTOR = -500;
	public static final int MAGNETIC_FIELD_AND_ACCELEROMETER_ROLL_FACTOR = 1000;

	/**
	 * Ring buffer lengths; the orientation size is fixed at class load as 3 * 7 = 21, so assigning
	 * the first field later does not change it.
	 */
	public static int MAGNETIC_FIELD_AND_ACCELEROMETER_AVERAGE_BUFFER_SIZE = 7;
	public static int ORIENTATION_AVERAGE_BUFFER_SIZE = 3*MAGNETIC_FIELD_AND_ACCELEROMETER_AVERAGE_BUFFER_SIZE;

	public enum SensorType
	{
		MagneticFieldAndAccelerometer, Orientation
	}
	
	private static OrientationManager INSTANCE;
	
	private Context mContext;
	private SensorManager mSensorManager;

	/**
	 * Set once the low-accuracy popup has been queued, so it appears at most once per
	 * registration; registerListeners and unregisterListeners reset it.
	 */
	private boolean mLowSensorAccuracyDisplayed;

	// Sensor variables/methods
	private float[] mRotationMatrix = new float[16];
	private float[] mInclinationMatrix = new float[16];
	private float[] mOrientation = new float[4]; // azimuth, pitch, roll

	
	Filter[] mMagneticFieldAndAccelerometerFilters = new Filter[] {new Filter(MAGNETIC_FIELD_AND_ACCELEROMETER_AVERAGE_BUFFER_SIZE), new Filter(MAGNETIC_FIELD_AND_ACCELEROMETER_AVERAGE_BUFFER_SIZE), new Filter(MAGNETIC_FIELD_AND_ACCELEROMETER_AVERAGE_BUFFER_SIZE)};
	Filter[] mOrientationFilters = new Filter[] {new Filter(ORIENTATION_AVERAGE_BUFFER_SIZE), new Filter(ORIENTATION_AVERAGE_BUFFER_SIZE), new Filter(ORIENTATION_AVERAGE_BUFFER_SIZE)};
	float mLastMagneticFieldAndAccelerometerPitch = 0;
	float mLastMagneticFieldAndAccelerometerYaw = 0;
	float mLastMagneticFieldAndAccelerometerRoll = 0;
	float mLastOrientationPitch = 0;
	float mLastOrientationYaw = 0;
	float mLastOrientationRoll = 0;
	/**
	 * Latest raw accelerometer and magnetic vectors; each stays null until its first event, which
	 * is how computeOrientation is held back until both exist.
	 */
	float mLastAccels[];
	float mLastMagFields[];

	private OrientationManager(Context ctx)
	{
		mContext = ctx;
		mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
	}
	
	/**
	 * Later calls are ignored, so the first context passed stays in use; getInstance returns null
	 * until this has run.
	 */
	public static void init(Context context)
	{
		if (INSTANCE == null)
		{
			INSTANCE = new OrientationManager(context);
		}
	}
	
	public static OrientationManager getInstance()
	{
		return INSTANCE;
	}

	public void registerListeners(SensorType sensorType)
	{
		PinutsLog.d(this, "registerListeners");
		
		if(sensorType == null || sensorType == SensorType.MagneticFieldAndAccelerometer)
		{
			mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
			mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		}
		
		if(sensorType == null || sensorType == SensorType.Orientation)
		{
			mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
		}

		mLowSensorAccuracyDisplayed = false;
	}

	public void unregisterListeners()
	{
		PinutsLog.d(this, "unregisterListeners");
		mSensorManager.unregisterListener(this);
		mLowSensorAccuracyDisplayed = false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			showMagneticProblemPopupIfNecessary(accuracy);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			accelerometerEvent(event);
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
		{
			magneticFieldEvent(event);
			showMagneticProblemPopupIfNecessary(event.accuracy);
		}
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION)
		{
			orientationEvent(event);
		}
	}

	private void showMagneticProblemPopupIfNecessary(int accuracy)
	{
		String message = "Mexa seu aparelho em movimentos circulares para calibrar a bússola!";
		showPopupIfAccuracyLow(accuracy, message);
	}

	private void showPopupIfAccuracyLow(int accuracy, final String message)
	{
		// Any status below high accuracy counts as low; both onAccuracyChanged and every magnetic
		// event call here, so the flag keeps a steady stream of low readings from stacking
		// dialogs.
		if (accuracy < SensorManager.SENSOR_STATUS_ACCURACY_HIGH && !mLowSensorAccuracyDisplayed)
		{
			mLowSensorAccuracyDisplayed = true;
			
			CCDirector.theApp.runOnUiThread(new Runnable()
			{
				public void run()
				{
					AlertDialog dialog = new AlertDialog.Builder(CCDirector.theApp).create();
					dialog.setMessage(message);
					dialog.setButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
		}
	}

	private void accelerometerEvent(SensorEvent event)
	{
		if (mLastAccels == null)
			mLastAccels = new float[3];
		System.arraycopy(event.values, 0, mLastAccels, 0, 3);
		if (mLastMagFields != null)
			computeOrientation();
	}

	private void magneticFieldEvent(SensorEvent event)
	{
		if (mLastMagFields == null)
			mLastMagFields = new float[3];
		System.arraycopy(event.values, 0, mLastMagFields, 0, 3);
		if (mLastAccels != null)
			computeOrientation();
	}

	private void orientationEvent(SensorEvent event)
	{
		mLastOrientationYaw = mOrientationFilters[0].append(event.values[0]);
		mLastOrientationPitch = mOrientationFilters[1].append(event.values[1]);
		mLastOrientationRoll = mOrientationFilters[2].append(event.values[2]);
	}

	private void computeOrientation()
	{
		// getRotationMatrix returns false when the readings cannot give a matrix, such as near
		// free fall; the previous averaged angles are then kept.
		if (SensorManager.getRotationMatrix(mRotationMatrix, mInclinationMatrix, mLastAccels, mLastMagFields))
		{
			SensorManager.getOrientation(mRotationMatrix, mOrientation);

			// smooth the readings through the average filters
			mLastMagneticFieldAndAccelerometerYaw = mMagneticFieldAndAccelerometerFilters[0].append(mOrientation[0]);
			mLastMagneticFieldAndAccelerometerPitch = mMagneticFieldAndAccelerometerFilters[1].append(mOrientation[1]);
			mLastMagneticFieldAndAccelerometerRoll = mMagneticFieldAndAccelerometerFilters[2].append(mOrientation[2]);
		}
	}

	public float getAzimuth(SensorType sensorType)
	{
		float azimuth = 0.0f;
		
		// A null sensorType throws NullPointerException at this switch; the default branch matches
		// no current constant.
		switch (sensorType)
		{
			case MagneticFieldAndAccelerometer:
				azimuth = MAGNETIC_FIELD_AND_ACCELEROMETER_YAW_FACTOR * mLastMagneticFieldAndAccelerometerYaw;
			break;
			
			case Orientation:
				azimuth = ORIENTATION_YAW_FACTOR * mLastOrientationYaw;
			break;
			
			default:
				azimuth = 0.0f;
		}

		return azimuth;
	}
	
	/**
	 * Averages the two sources equally, so if only one source is registered the other contributes
	 * its initial 0 and the result is halved: a pair yaw of 0.2 rad alone gives (-500 * 0.2 + 0) /
	 * 2 = -50.
	 */
	public float getAzimuth()
	{
		return (getAzimuth(SensorType.MagneticFieldAndAccelerometer) + getAzimuth(SensorType.Orientation))/2;
	}

	public float getPitch(SensorType sensorType)
	{
		float pitch = 0.0f;
		
		switch (sensorType)
		{
			case MagneticFieldAndAccelerometer:
				pitch = MAGNETIC_FIELD_AND_ACCELEROMETER_YAW_FACTOR * mLastMagneticFieldAndAccelerometerPitch;
			break;
			
			case Orientation:
				pitch = ORIENTATION_YAW_FACTOR * mLastOrientationPitch;
			break;
			
			default:
				pitch = 0.0f;
		}

		return pitch;
	}
	
	public float getPitch()
	{
		return (getPitch(SensorType.MagneticFieldAndAccelerometer) + getPitch(SensorType.Orientation))/2;
	}

	public float getRoll(SensorType sensorType)
	{
		float roll = 0.0f;
		
		switch (sensorType)
		{
			case MagneticFieldAndAccelerometer:
				roll = MAGNETIC_FIELD_AND_ACCELEROMETER_ROLL_FACTOR * mLastMagneticFieldAndAccelerometerRoll;
			break;
			
			case Orientation:
				roll = ORIENTATION_ROLL_FACTOR * mLastOrientationRoll;
			break;
			
			default:
				roll = 0.0f;
		}

		return roll;
	}
	
	public float getRoll()
	{
		return (getRoll(SensorType.MagneticFieldAndAccelerometer) + getRoll(SensorType.Orientation))/2;
	}

	// Dumb ringbuffer average filter
	private class Filter
	{
		float[] mValues;
		int mIdx = 0;
		int mAverageBuffer;

		public Filter(int averageBuffer)
		{
			mAverageBuffer = averageBuffer;
			mValues = new float[mAverageBuffer];
		}

		/**
		 * Overwrites the oldest slot, wraps the index at the buffer length and returns the mean of
		 * every slot. Slots not yet written still hold 0 and count toward the mean, so with size 7
		 * a first value of 7.0 averages to 1.0, and the full value only shows after seven appends.
		 */
		public float append(float val)
		{
			mValues[mIdx] = val;
			mIdx++;
			if (mIdx == mAverageBuffer)
				mIdx = 0;
			return avg();
		}

		public float avg()
		{
			return sum() / mAverageBuffer;
		}

		public float sum()
		{
			float sum = 0;
			for (float x : mValues)
				sum += x;
			return sum;
		}
	}
}
