package com.solrefen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical LinearLayout whose children can be reordered by dragging. A long click on one of a
 * child's handles starts the drag; the child follows the finger and swaps places with a draggable
 * neighbour once its middle passes the neighbour's middle.
 */
public class DragLinearLayout extends LinearLayout {

	public interface OnViewSwapListener {
		/** Called just before the dragged view (first) and its neighbour (second) swap child indexes. */
		void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
	}

	public interface OnDragListener {
		void onDragStart();
		void onDragStop();
	}

	private OnDragListener dragListener;
	private OnViewSwapListener swapListener;
	private LockableScrollView containerScrollView;
	private final List<View> draggableChildren = new ArrayList<View>();
	/** The child being dragged, null when there is no drag. */
	private View draggedView;
	/** Y of the last ACTION_DOWN, in this layout's coordinates. */
	private float downY;
	/** Top of the dragged child when the drag started, and where it is drawn now. */
	private int startTop;
	private int dragTop;

	public DragLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnDragListener(OnDragListener listener) {
		dragListener = listener;
	}

	public void setOnViewSwapListener(OnViewSwapListener listener) {
		swapListener = listener;
	}

	/** This scroll view is locked while a child is dragged. */
	public void setContainerScrollView(LockableScrollView scrollView) {
		containerScrollView = scrollView;
	}

	/** child must already be in this layout. A child can have several handles. */
	public void setViewDraggableOnLongClick(final View child, View handle) {
		if (!draggableChildren.contains(child))
			draggableChildren.add(child);
		handle.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				startDrag(child);
				return true;
			}
		});
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		draggableChildren.clear();
	}

	private void startDrag(View child) {
		draggedView = child;
		startTop = dragTop = child.getTop();
		if (containerScrollView != null)
			containerScrollView.setScrollingEnabled(false);
		if (dragListener != null)
			dragListener.onDragStart();
	}

	private void stopDrag() {
		draggedView.setTranslationY(0);
		draggedView = null;
		if (containerScrollView != null)
			containerScrollView.setScrollingEnabled(true);
		if (dragListener != null)
			dragListener.onDragStop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			downY = ev.getY();
		if (draggedView == null)
			return super.onInterceptTouchEvent(ev);
		// From here on the drag gets the events instead of the handle.
		onTouchEvent(ev);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (draggedView == null)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			dragTo(startTop + (int) (ev.getY() - downY));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		return true;
	}

	private void dragTo(int top) {
		dragTop = top;
		draggedView.setTranslationY(top - draggedView.getTop());
		int index = indexOfChild(draggedView);
		int middle = top + draggedView.getHeight() / 2;
		View next = getChildAt(index + 1);
		View previous = getChildAt(index - 1);
		if (next != null && draggableChildren.contains(next) && middle > next.getTop() + next.getHeight() / 2) {
			swap(index, next, index + 1);
		} else if (previous != null && draggableChildren.contains(previous) && middle < previous.getTop() + previous.getHeight() / 2) {
			swap(index, previous, index - 1);
		}
	}

	/** Moves the neighbour to the dragged child's index, which puts the dragged child at its own. */
	private void swap(int index, View neighbour, int neighbourIndex) {
		if (swapListener != null)
			swapListener.onSwap(draggedView, index, neighbour, neighbourIndex);
		detachViewFromParent(neighbour);
		attachViewToParent(neighbour, index, neighbour.getLayoutParams());
		requestLayout();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Keeps the dragged child under the finger after a swap moved its slot.
		if (draggedView != null)
			draggedView.setTranslationY(dragTop - draggedView.getTop());
	}
}
