/*
 * Fills the view with a background color or a linear gradient whose direction comes from an angle
 * attribute. The constructors call init, which reads the styled attributes and parses the
 * "|"-separated colors and positions. It then marks the view initialized and requests a redraw. On
 * each draw, onDraw builds a paint with getBackgroundPaint, which turns the angle and the
 * getDrawWidth/getDrawHeight span into gradient end points, and passes it to draw, which
 * subclasses can override to change the shape.
 */
package pers.ksy.common.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.math.BigDecimal;

import pers.ksy.common.android.R;

/**
 * 渐变背景
 * <pre>
 * 角度会影响渐变位置 目前最多支持8种渐变方向
 * 0°:左->右 	90°:上->下 	180°:右->左 	270°:下->上
 * 45°:左下->右上	135°:左上->右下	225°:右上->左下	315°:右下->左上
 * 可以在xml中使用[背景色]、[角度]、[渐变色]、[渐变位置]自定义 优先级大于style 
 * 渐变色与渐变位置数组需用相同个数且使用|分隔!
 * 如 渐变色:#FFFFFF|#F4F4F4 渐变位置:0.1|0.9
 * 表示颜色#FFFFFF在背景的10%出，颜色#F4F4F4平滑过渡在背景的90%处
 * </pre>
 *
 */
public class DrawView extends View
{

	private int backgroundColor;
	/**
	 * Gradient angle in degrees: multiples of 90 give a straight edge-to-edge direction, and other
	 * values give a diagonal.
	 */
	private int degrees = 0;
	private int[] gradientColors;
	private float[] gradientPositions;
	/**
	 * Set only at the end of init, so onDraw paints nothing until the attributes have been read.
	 */
	private boolean initialized = false;

	public DrawView(Context context)
	{
		this(context, null);
	}

	public DrawView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public DrawView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		// init is overridable and runs here inside the constructor, so a subclass override
		// executes before that subclass's own constructor body.
		init(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DrawView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs, defStyleAttr);
	}

	protected void init(Context context, AttributeSet attrs, int defStyleAttr)
	{
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.DrawView);
		backgroundColor = ta.getColor(R.styleable.DrawView_background_color, Color.WHITE);
		degrees = ta.getInt(R.styleable.DrawView_degrees, 0);
		String colors = ta.getString(R.styleable.DrawView_gradient_colors);
		String positions = ta.getString(R.styleable.DrawView_gradient_positions);
		// A missing or empty string leaves the array null, which getBackgroundPaint treats as no
		// gradient; an unrecognized color makes Color.parseColor throw.
		if(colors!=null && !"".equals(colors))
		{
			String[]colorArray = colors.split("\\|");
			gradientColors = new int[colorArray.length];
			for(int i=0;i<colorArray.length;i++)
			{
				gradientColors[i] = Color.parseColor(colorArray[i]);
			}
		}
		if(positions!=null && !"".equals(positions))
		{
			String[]positionArray = positions.split("\\|");
			gradientPositions = new float[positionArray.length];
			for(int i=0;i<positionArray.length;i++)
			{
				gradientPositions[i] = Float.valueOf(positionArray[i]);
			}
		}
		ta.recycle();
		initialized = true;
		invalidate();
	}

	/**
	 * Shape hook: the base fills the whole view rectangle, and subclasses can draw another outline
	 * with the same paint.
	 */
	protected void draw(Canvas canvas, Paint paint)
	{
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(initialized)
		{
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG
					|Paint.FILTER_BITMAP_FLAG));
			draw(canvas, getBackgroundPaint());
		}

	}

	protected int getDrawWidth()
	{
		return getWidth();
	}

	protected int getDrawHeight()
	{
		return getHeight();
	}

	// 计算渐变角度
	protected Paint getBackgroundPaint()
	{
		int w = getDrawWidth();
		int h = getDrawHeight();
		int x0 = 0, y0 = 0, x1 = 0, y1 = 0;
		// i counts whole 45° steps; for multiples of 90 it is halved to quarter turns, e.g. 270
		// gives 6, then 3, which selects bottom to top.
		int i = degrees / 45;
		if (degrees % 90 == 0)
		{
			i = i / 2;
			if (i % 4 == 0)
			{
				x0 = 0;
				y0 = h / 2;
				x1 = w;
				y1 = h / 2;
			} else if (i % 3 == 0)
			{
				x0 = w / 2;
				y0 = h;
				x1 = w / 2;
				y1 = 0;
			} else if (i % 2 == 0)
			{
				x0 = w;
				y0 = h / 2;
				x1 = 0;
				y1 = h / 2;
			} else
			{
				x0 = w / 2;
				y0 = 0;
				x1 = w / 2;
				y1 = h;
			}
		} else
		{
			// The octant i picks the corner pair, and the remainder inside the octant, mirrored on
			// odd octants, sets the tilt; e.g. 60° is i=1, 60%45=15, mirrored to 30. Negative
			// angles skip this and leave all four points at 0.
			if (i >= 0)
			{
				int angle = degrees % 45;
				if (i % 2 != 0)
				{
					angle = 45 - angle;
				}
				// 即使是椭圆,也按正方形计算渐变位置
				int sq = w > h ? w : h;
				// coordinate holds tan(angle)·w/2 and w/2. E.g. 30° on 200×200 gives i=0 and
				// coordinate [58,100], so x=100, y=58 and the line runs from (0,158) to (200,42).
				int[] coordinate = square(w, h, angle, i);
				if (coordinate != null && coordinate.length == 2)
				{
					int xx = sq / 2;
					int yy = sq / 2;
					int x = 0;
					int y = 0;
					if (i == 0 || i == 3 || i == 4 || i == 7)
					{
						x = coordinate[1];
						y = coordinate[0];
					} else
					{
						x = coordinate[0];
						y = coordinate[1];
					}
					if (i == 0 || i == 1)
					{
						x0 = xx - x;
						y0 = yy + y;
						x1 = xx + x;
						y1 = yy - y;
					} else if (i == 2 || i == 3)
					{
						x0 = xx - x;
						y0 = yy - y;
						x1 = xx + x;
						y1 = yy + y;
					} else if (i == 4 || i == 5)
					{
						x0 = xx + x;
						y0 = yy - y;
						x1 = xx - x;
						y1 = yy + y;
					} else
					{
						x0 = xx + x;
						y0 = yy + y;
						x1 = xx - x;
						y1 = yy - y;
					}
				}
			}
		}
		Paint p = new Paint();
		p.setColor(backgroundColor);
		// The center comes from the larger side, so on a non-square view a point can fall outside
		// it; clamping pulls it back to the edge.
		x0 = formatCoord(x0, getWidth());
		x1 = formatCoord(x1, getWidth());
		y0 = formatCoord(y0, getHeight());
		y1 = formatCoord(y1, getHeight());
		// gradientPositions may be null, which spreads the colors evenly. Otherwise it needs one
		// entry per color. Without gradient colors the background color fills alone.
		if (gradientColors != null)
		{
			LinearGradient lg = new LinearGradient(x0, y0, x1, y1, gradientColors, gradientPositions, Shader.TileMode.CLAMP);
			p.setShader(lg);
		}
		p.setAntiAlias(true);
		return p;
	}

	// 将坐标限制在画布边界内
	private int formatCoord(int value, int max)
	{
		int result = value;
		if(value<0)
		{
			result = 0;
		}else if(value > max)
		{
			result = max;
		}
		return result;
	}

	// 重构渐变位置
	private int[] square(int w, int h, int degrees, int i)
	{
		int me = w / 2;
		int other = calc(me, degrees);
		int[] arr = new int[2];
		arr[0] = other;
		arr[1] = me;
		return arr;
	}

	// 重构渐变位置
	private int[] rectangle(int w, int h, int degrees, int i)
	{
		int[] arr;
		if (i == 0 || i == 3 || i == 4 || i == 7)
		{
			arr = new int[2];
			int me = w / 2;
			arr[0] = calc(me, degrees);
			arr[1] = me;
		} else
		{
			arr = new int[2];
			int me = h / 2;
			arr[0] = calc(me, degrees);
			arr[1] = me;
		}
		return arr;
	}

	// 计算直角三角形一条直角边
	private int calc(int me, int degrees)
	{
		double a = Math.toRadians(degrees);
		// ROUND_UP rounds away from zero, so 57.7 becomes 58.
		BigDecimal calc = new BigDecimal(Math.tan(a) * me);
		return calc.setScale(0, BigDecimal.ROUND_UP).intValue();
	}
}
