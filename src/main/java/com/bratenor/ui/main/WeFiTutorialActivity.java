/*
 * Runs a swipeable tutorial with one page per entry of the tutorial text array. Each page image
 * comes from a custom image path when one is set, or else from a default resource name. onCreate
 * builds the pager adapter, then wires up the page counter, the arrow buttons, the bottom touch
 * area and the skip button. The shared field m_currentPage is the index that arrows and flings
 * step from, and onPageSelected overwrites it whenever the pager settles on a page. The skip
 * button finishes the activity, and onDestroy blanks all page images before teardown.
 */
package com.bratenor.ui.main;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratenor.custom.ui.GifImageView;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.ui.base.WeFiBaseActivity;
import com.bratenor.ui.base.util.CustomImages;

public class WeFiTutorialActivity extends WeFiBaseActivity {

	/**
	 * Index that the arrows and flings step from; onPageSelected and the resync after a fling keep
	 * it in step with the pager.
	 */
	private int m_currentPage = 0;
	/**
	 * Read from the launching intent in onCreate; decides whether the skip/done button shows a
	 * toast before finishing.
	 */
	private boolean m_showToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any failure while building the screen is reported instead of thrown, leaving the
		// activity with whatever was set up before it.
		try {
			setContentView(R.layout.tutorial_layout);

			ViewPager tutorialViewPager = (ViewPager) findViewById(R.id.tutorialViewPager);

			String[] pagesText = getResources().getStringArray(R.array.tutorialTexts);
			String[] pagesImagePath = getPagesImagePath();
			tutorialViewPager.setAdapter(new TutorialViewPagerAdapter(pagesText, pagesImagePath));

			setOnPageChangeListener(tutorialViewPager, pagesText.length);
			setOnArrowsClickListener(tutorialViewPager);
			setOnBottomPageTouchListener(tutorialViewPager);
			setOnSkipClickListener();

			// After a recreation the left arrow is shown at once, since otherwise only
			// onPageSelected reaching index 1 reveals it.
			if (savedInstanceState != null) {
				findViewById(R.id.tutorialPageNumberLeftArrow).setVisibility(View.VISIBLE);
			}

			// Defaults to true when the launching intent has no such extra.
			m_showToast = getIntent().getBooleanExtra("showToast", true);

		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Blanks every page image through the adapter before the base class tears down; errors
			// are reported so super.onDestroy still runs.
			ViewPager tutorialViewPager = (ViewPager) findViewById(R.id.tutorialViewPager);
			((TutorialViewPagerAdapter) tutorialViewPager.getAdapter()).setEmptyImages();
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}

		super.onDestroy();
	}

	@Override
	public WeFiActivityType getActivityType() {
		return WeFiActivityType.TUTORIAL_ACTIVITY;
	}

	/**
	 * Builds one image path per tutorial page, preferring the custom path and falling back to the
	 * default resource name at the same index.
	 */
	private String[] getPagesImagePath() {
		String[] customImagesFilePath = CustomImages.getImagePath(CustomImages.Image.TUTORIAL_PAGE_1,
				CustomImages.Image.TUTORIAL_PAGE_2, CustomImages.Image.TUTORIAL_PAGE_3, CustomImages.Image.TUTORIAL_PAGE_4,
				CustomImages.Image.TUTORIAL_PAGE_5, CustomImages.Image.TUTORIAL_PAGE_6);

		String[] defaultImagesFileName = getResources().getStringArray(R.array.tutorialImagesFileName);

		String[] imagesPath = new String[customImagesFilePath.length];

		// For example, if only the third custom path is null, entry 2 becomes "/android_res/" plus
		// the third default name and the others keep their custom paths; the defaults array needs
		// at least as many entries as the custom array.
		for (int i = 0; i < customImagesFilePath.length; i++) {
			if (customImagesFilePath[i] != null) {
				imagesPath[i] = customImagesFilePath[i];
			} else {
				imagesPath[i] = "/android_res/" + defaultImagesFileName[i];
			}
		}

		return imagesPath;
	}

	private void setOnPageChangeListener(ViewPager tutorialPager, final int pagesNum) {
		final TextView pageNumberTextView = ((TextView) findViewById(R.id.tutorialPageNumberTextView));
		// The counter is filled in for page 1 here, before any page change arrives.
		String pageString = String.format(getResources().getString(R.string.tutorialPageNumber), 1, pagesNum);
		pageNumberTextView.setText(pageString);

		tutorialPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				m_currentPage = page;
				// The number shown is one-based, so index 0 shows as 1 of pagesNum.
				String pageString = String.format(getResources().getString(R.string.tutorialPageNumber), page + 1,
						pagesNum);

				pageNumberTextView.setText(pageString);

				if (page == pagesNum - 1) { // Last page - Exit scenario
					// With 6 pages, reaching index 5 hides the right arrow and relabels skip as
					// done; swiping back to index 4 restores both in the next branch.
					findViewById(R.id.tutorialPageNumberRightArrow).setVisibility(View.INVISIBLE);
					((TextView) findViewById(R.id.skipTextView)).setText(R.string.tutorialDoneString);
				}

				if (page == pagesNum - 2) { // Second to last page - Back from
											// exit scenario
					findViewById(R.id.tutorialPageNumberRightArrow).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.skipTextView)).setText(R.string.tutorialSkipString);
				}

				// The left arrow appears on reaching index 1 and hides again at index 0, so it is
				// hidden only on the first page.
				if (page == 1) {
					findViewById(R.id.tutorialPageNumberLeftArrow).setVisibility(View.VISIBLE);
				}

				if (page == 0) {
					findViewById(R.id.tutorialPageNumberLeftArrow).setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void setOnArrowsClickListener(final ViewPager tutorialPager) {
		findViewById(R.id.tutorialPageNumberLeftArrow).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps the stored index and moves the pager to it; onPageSelected then updates
				// the counter and arrows.
				m_currentPage--;
				tutorialPager.setCurrentItem(m_currentPage);

			}
		});

		findViewById(R.id.tutorialPageNumberRightArrow).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_currentPage++;
				tutorialPager.setCurrentItem(m_currentPage);

			}
		});
	}

	private void setOnBottomPageTouchListener(final ViewPager tutorialPager) {
		// Turns gestures on the bottom area into pager movement: scrolls drag the pager directly
		// and flings switch one page.
		final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Ends the drag begun in onScroll, then a positive horizontal velocity (finger
				// moving right) goes back one page and any other velocity, zero included, goes
				// forward one.
				tutorialPager.endFakeDrag();
				if (velocityX > 0) {
					m_currentPage--;
					tutorialPager.setCurrentItem(m_currentPage);
				} else {
					m_currentPage++;
					tutorialPager.setCurrentItem(m_currentPage);
				}
				// Reads back the pager's index so the stored index matches the page actually
				// shown, for example when a step would pass either end.
				m_currentPage = tutorialPager.getCurrentItem();
				return super.onFling(e1, e2, velocityX, velocityY);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Each scroll step moves the pager by the negated distance, so a finger moving
				// left (positive distanceX) pulls the pages left.
				if (tutorialPager.beginFakeDrag()) {
					tutorialPager.fakeDragBy(-distanceX);
				}

				return super.onScroll(e1, e2, distanceX, distanceY);
			}
		});

		findViewById(R.id.bottomTutorialLayout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				gestureDetector.onTouchEvent(event);

				// Lifting the finger releases any fake drag, letting the pager settle on a page.
				if (event.getAction() == MotionEvent.ACTION_UP && tutorialPager.isFakeDragging()) {
					tutorialPager.endFakeDrag(); // We're done, release.
				}
				// Consuming every event keeps the rest of the gesture coming to this view after
				// the down event.
				return true;
			}
		});
	}

	private void setOnSkipClickListener() {
		findViewById(R.id.skipTextView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast is optional per launch; the activity finishes either way.
				if (m_showToast) {
					Toast.makeText(getApplicationContext(), R.string.tutorialChooseAboutToast, Toast.LENGTH_LONG).show();
				}

				finish();
			}
		});
	}

	/**
	 * Inflates every page once in the constructor and hands those same views to the pager, so each
	 * page view is also its own key object.
	 */
	private class TutorialViewPagerAdapter extends PagerAdapter {
		private LinearLayout[] m_tutorialPages;

		public TutorialViewPagerAdapter(String[] pageText, String[] pageImageFileName) {
			m_tutorialPages = new LinearLayout[pageText.length];
			for (int i = 0; i < pageText.length; i++) {
				m_tutorialPages[i] = (LinearLayout) LayoutInflater.from(WeFiTutorialActivity.this).inflate(
						R.layout.tutorial_page_layout, null);

				GifImageView gifImageView = (GifImageView) m_tutorialPages[i].findViewById(R.id.tutorialGifImageView);
				// Image paths are matched to texts by index, so the path array needs at least as
				// many entries as there are texts.
				gifImageView.setImage(pageImageFileName[i]);

				((TextView) m_tutorialPages[i].findViewById(R.id.tutorialTextView)).setText(pageText[i]);
			}
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			((ViewPager) view).removeView((View) object);
		}

		@Override
		public int getCount() {
			return m_tutorialPages.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Re-adds the stored page view whenever the pager needs that position, including after
			// destroyItem removed it.
			LOG.d("TutorialViewPagerAdapter.instantiateItem - position = ", position);
			((ViewPager) view).addView(m_tutorialPages[position]);
			return m_tutorialPages[position];

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// An identity check is enough because instantiateItem returns the page view itself.
			return view == object;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			LOG.d("TutorialViewPagerAdapter.setPrimaryItem - position = ", position);
			super.setPrimaryItem(container, position, object);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void finishUpdate(ViewGroup container) {
			// After each pager update the window flags are set again, with the mask limiting the
			// change to the fullscreen bit.
			getWindow().setFlags(1024, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		/**
		 * Called from onDestroy to set every page's image to an empty path.
		 */
		private void setEmptyImages() {
			for (LinearLayout page : m_tutorialPages) {
				((GifImageView) page.findViewById(R.id.tutorialGifImageView)).setImage("");
			}
		}
	}
}
