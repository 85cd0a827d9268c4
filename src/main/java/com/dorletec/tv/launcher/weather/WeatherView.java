package com.dorletec.tv.launcher.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorletec.tv.launcher.R;

/**
 * The weather in the top bar. Its children come from the layout: the condition icon and the
 * city, weather and temperature texts. It shows the default city until the first update.
 */
public class WeatherView extends LinearLayout implements WeahterUpdateCallback {
	private ImageView condition;
	private TextView city;
	private TextView weather;
	private TextView temp;

	public WeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		condition = (ImageView) findViewById(R.id.condition);
		city = (TextView) findViewById(R.id.city);
		weather = (TextView) findViewById(R.id.weather);
		temp = (TextView) findViewById(R.id.temp);
		city.setText(R.string.default_city);
	}

	@Override
	public void onUpdateWeather(WeatherWidgetInfo info) {
		city.setText(info.city);
		weather.setText(info.weather);
		temp.setText(info.temp + "\u00b0C");
		// 0 clears the icon for an unknown condition
		condition.setImageResource(info.conditionIcon);
	}
}
