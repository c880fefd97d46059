/*
 * Shows live accelerometer and proximity readings full-screen, with an icon that goes back.
 * onCreate looks up both default sensors and registers this activity as the listener for each.
 * onSensorChanged tells the events apart by sensor type and rewrites the matching text view. The
 * listener stays registered from onCreate until onDestroy removes it.
 */
package com.bramevan.autoearpickup.Activity;

import android.annotation.SuppressLint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevan.autoearpickup.R;

public class TestSensors extends AppCompatActivity implements SensorEventListener {

    SensorManager sensorManager;
    Sensor accelSensor;
    Sensor proximitySensor;

    private TextView textView_values_acc,textView_values_prox;
    /**
     * These hold the last shown values, each rounded to two decimals.
     */
    double accelX,accelY,accelZ;
    int proximityValue;
    ImageView iv_back;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_sensors);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        textView_values_acc = (TextView)findViewById(R.id.textView_values_acc);
        textView_values_prox = (TextView)findViewById(R.id.textView_values_prox);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new BackClickListener());
        sensorManager = (SensorManager) getApplicationContext()
                .getSystemService(SENSOR_SERVICE);
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER );
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Until the first proximity event arrives, the line shows the sensor's maximum range, and
        // stays empty without the sensor. The float is cut to whole centimetres, so 5.0 shows as 5.
        if (proximitySensor != null) {
            textView_values_prox.setText("d = " + (int) proximitySensor.getMaximumRange() + " cm");
        }

        // Both registrations use the same listener at the game rate, so one onSensorChanged
        // handles the two streams.
        sensorManager.registerListener(this, accelSensor , SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, proximitySensor , SensorManager.SENSOR_DELAY_GAME);


    }

    @Override
    public void onDestroy() {
        // Removes this listener from every sensor it was registered for, which stops the events
        // that onCreate started.
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }


    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Sends a tap on the back icon down the same path as the device back key.
            TestSensors.this.onBackPressed();
        }
    }


    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ){
            // Rounding to two decimals works like this: 9.8066 times 100 is 980.66, Math.round
            // gives 981, and dividing by 100.0 shows 9.81.
            accelX = Math.round((event.values[0] * 100.0))/100.0;
            accelY = Math.round((event.values[1] * 100.0))/100.0;
            accelZ = Math.round((event.values[2] * 100.0))/100.0;
            textView_values_acc.setText("x = " + accelX + " m/s2 \ny = " + accelY + " m/s2 \nz = " + accelZ + " m/s2");
        }
        if(event.sensor.getType() == Sensor.TYPE_PROXIMITY ){
            // The reading is cut, not rounded, to whole centimetres, so 4.9 shows as d = 4 cm.
            proximityValue=(int) event.values[0];
            textView_values_prox.setText("d = " + proximityValue + " cm");
        }
    }

}
