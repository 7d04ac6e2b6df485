package com.bratenor.custom.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Shows the image in a WebView so that animated GIFs play, and fits it by setting the WebView's
 * initial zoom.
 */
public class GifImageView extends FrameLayout {

	private int m_imageHeight;

	private int m_imageWidth;

	private Context m_context;

	private WebView m_imageWebView;

	/** CONSTRUCTORS & LAYOUT **/

	public GifImageView(Context context) {
		super(context);
		init(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		initAttributes(attrs);
	}


	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		initAttributes(attrs);
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setImage(String imagePathFile) {

		int imageSourceId;

		Bitmap imageBitmap;

		// If the resource is default Android image, need to get image as drawable resource, otherwise get as file

		if (imagePathFile.contains("android_res")) {		

			// Takes the file name and drops the last four characters, assuming a three-letter
			// extension. For example, ".../drawable/spin.gif" becomes "spin".
			String imageName = imagePathFile.substring(imagePathFile.lastIndexOf('/') + 1, imagePathFile.length() - 4);

			// look up the drawable by its name
			imageSourceId = getResources().getIdentifier(imageName,"drawable",m_context.getPackageName());

			imageBitmap = BitmapFactory.decodeResource(getResources(),imageSourceId);

		}
		else {

			imageBitmap = BitmapFactory.decodeFile(imagePathFile);
		}
		
		// If decoding fails, the previous dimensions are kept; before any image they are 0.
		if (imageBitmap != null) {
			m_imageHeight = imageBitmap.getHeight();
			m_imageWidth = imageBitmap.getWidth();
			if (getWidth() != 0 || getHeight() != 0) {
				scaleImage();
			}
		}

		m_imageWebView.loadUrl("file://" + imagePathFile);
		// scaling is also done from the web view's onSizeChanged
	}


	/** INITIALIZATION METHODS **/


	private void init(Context context) {

		m_context = context;

		m_imageWebView = new WebView(context) {
			@Override
			protected void onSizeChanged(int w, int h, int ow, int oh) {
				super.onSizeChanged(w, h, ow, oh);
				// Skips the zero-size pass before layout.
				if (w != 0 || h != 0) {
					scaleImage();
				}
			}
		};
		m_imageWebView.setBackgroundColor(Color.BLACK);

		addView(m_imageWebView);
	}

	private void initAttributes(AttributeSet attrs) {

		TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.GifImageView);

		// The image attribute must be set, because setImage calls contains on the path.
		setImage(attributes.getString(R.styleable.GifImageView_imageSource));
		attributes.recycle();

	}

	/**
	 *  Scales the image to fit the dimension of the layout using the smaller scale from width or height
	 */
	private void scaleImage() {
		if (m_imageWidth == 0 || m_imageHeight == 0) {
			return;
		}
		double widthScale = (double) getWidth() / m_imageWidth;
		double heightScale = (double) getHeight() / m_imageHeight;

		// The smaller scale fits the whole image. For example, a 400x300 view and a 200x100 image
		// give 2.0 and 3.0, so the initial scale is 200%.
		double scale = widthScale < heightScale ? widthScale : heightScale;

		m_imageWebView.setInitialScale((int)(100 * scale));
	}

}
