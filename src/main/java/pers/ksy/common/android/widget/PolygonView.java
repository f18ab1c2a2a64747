/*
 * Draws a closed polygon filled with DrawView's background color or gradient. init parses the
 * coordinates attribute into x,y string pairs before running the base init, so the points exist by
 * the time the first paint is built. draw traces the points into a Path. getDrawWidth and
 * getDrawHeight report the polygon's extent so the gradient is sized to it. Each coordinate is
 * either pixels or a percentage of the view size, resolved on every draw.
 */
package pers.ksy.common.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;

import pers.ksy.common.android.R;

/**
 * 多边形
 * <pre>
 * 使用Path绘制的多边形背景
 * 可以在xml中使用[背景色]、[角度]、[渐变色]、[渐变位置]、[坐标系]
 * 至少包含三个坐标 渐变角度的参照物为最小矩形范围。如没有坐标系，必传参数为 背景色，坐标系
 * 渐变色与渐变位置数组需用相同个数且使用|分隔!
 * 如 渐变色:#FFFFFF|#F4F4F4 渐变位置:0.1|0.9
 * 表示颜色#FFFFFF在背景的10%出，颜色#F4F4F4平滑过渡在背景的90%处
 * </pre>
 *
 */
public class PolygonView extends DrawView
{

	/**
	 * Rows of [x, y] strings, kept unparsed so that percentages follow the current view size.
	 */
	private String[][]coordinates;

	public PolygonView(Context context)
	{
		super(context);
	}

	public PolygonView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PolygonView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PolygonView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void init(Context context, AttributeSet attrs, int defStyleAttr)
	{
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.PolygonView);
		String coordinatesXml = ta.getString(R.styleable.PolygonView_coordinates);
		if(coordinatesXml!=null)
		{
			// Points are separated by | and each point is written "x,y"; e.g. 0,0|100%,0|50%,100%
			// gives a triangle.
			String[]coordinatesXmls = coordinatesXml.split("\\|");
			if(coordinatesXmls.length<3)
			{
				throw new RuntimeException("polygon at least three points!");
			}
			coordinates = new String[coordinatesXmls.length][2];
			for(int i=0;i<coordinatesXmls.length;i++)
			{
				String[] point = coordinatesXmls[i].split(",");
				coordinates[i][0] = point[0];
				coordinates[i][1] = point[1];
			}
		}
		ta.recycle();
		// Base init runs last because it sets initialized and invalidates, and by then coordinates
		// is filled.
		super.init(context, attrs, defStyleAttr);
	}

	@Override
	protected void draw(Canvas canvas, Paint paint)
	{
		Path path = new Path();
		for(int i=0;i<coordinates.length;i++)
		{
			String xStrValue = coordinates[i][0];
			String yStrValue = coordinates[i][1];
			float x = getCoordinate(xStrValue, getWidth());
			float y = getCoordinate(yStrValue, getHeight());
			// 第一次调用，则使用moveTo()方法来设置初始点，否则调用lineTo()方法来绘制直线
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		path.close();
		canvas.drawPath(path, paint);
	}

	@Override
	protected int getDrawWidth()
	{
		// 获取最大X轴间距
		float minX = getWidth();
		float maxX = 0;
		for(int i=0;i<coordinates.length;i++)
		{
			String xStrValue = coordinates[i][0];
			float x = getCoordinate(xStrValue, getWidth());
			if (x < minX) {
				minX = x;
			}
			if (x > maxX) {
				maxX = x;
			}
		}
		return (int)(maxX-minX);
	}

	@Override
	protected int getDrawHeight()
	{
		// 获取最大Y轴间距
		float minY = getHeight();
		float maxY = 0;
		for(int i=0;i<coordinates.length;i++)
		{
			String yStrValue = coordinates[i][1];
			float y = getCoordinate(yStrValue, getHeight());
			if (y < minY) {
				minY = y;
			}
			if (y > maxY) {
				maxY = y;
			}
		}
		return (int)(maxY-minY);
	}

	// 百分比转换为实际坐标
	private float getCoordinate(String strValue, int maxValue)
	{
		float value;
		if(strValue.endsWith("%"))
		{
			// E.g. "25%" on a 400 px side gives 100, while a plain "30" is taken as 30 px.
			value = Float.valueOf(strValue.replace("%", "")) * maxValue / 100;
		}else
		{
			value = Float.valueOf(strValue);
		}
		return value;
	}
}
