/*
 * Navigates web pages as one stack per tab inside a ViewFlipper. addTab seeds a tab's stack,
 * changeTab swaps the flipper's children to that stack, and pushView and popView change the
 * current stack and the shown child together. Every stack method except viewDidUnload needs addTab
 * to have run for its tag. Each page is told viewDidLoad when it comes to the top and
 * viewDidUnload when it leaves the stack.
 */
package com.cylalix.ic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.cylalix.ic.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Holds a stack of pages for each tab. Only the current tab's stack is in the flipper, its top
 * page shown, so more than one child means a sub page is open.
 */
public class AnimationViewFlipper extends ViewFlipper {

	/**
	 * Called by popView when only the root page is left.
	 */
	public interface OnPopToRootListner {
		void onPopToRoot();
	}

	public interface OnPushViewListner {
		void onPushView();
	}

	/**
	 * Maps a tab tag to its pages, root at the bottom; getControllerStack hands out this same map.
	 */
	private Map<Integer, Stack<WebPage>> controllerStack = new HashMap<Integer, Stack<WebPage>>();
	/**
	 * Null until the first changeTab.
	 */
	private Integer currentTag;
	private OnPopToRootListner onPopToRootListner;
	private OnPushViewListner onPushViewListner;

	public AnimationViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPopToRootListner(OnPopToRootListner listener) {
		onPopToRootListner = listener;
	}

	public void setOnPushViewListner(OnPushViewListner listener) {
		onPushViewListner = listener;
	}

	public Map<Integer, Stack<WebPage>> getControllerStack() {
		return controllerStack;
	}

	public Integer getCurrentTag() {
		return currentTag;
	}

	public WebPage getCurrentWebPage(Integer tag) {
		Stack<WebPage> stack = controllerStack.get(tag);
		return stack == null || stack.isEmpty() ? null : stack.peek();
	}

	/**
	 * Makes the page the root of a new stack for the tab.
	 */
	public void addTab(int tag, WebPage rootPage) {
		Stack<WebPage> stack = new Stack<WebPage>();
		stack.push(rootPage);
		// Replaces any stack already kept for the tag.
		controllerStack.put(tag, stack);
	}

	/**
	 * Shows the tab's stack; the same tab is laid out again only when forced.
	 */
	public void changeTab(int tag, boolean force) {
		// currentTag is unboxed for ==, so it is checked for null first.
		if (!force && currentTag != null && currentTag == tag) {
			return;
		}
		currentTag = tag;
		setAnimations(false);
		removeAllViews();
		Stack<WebPage> stack = controllerStack.get(tag);
		// Stack iterates bottom to top, so the top page ends up as the last child.
		for (WebPage page : stack) {
			addView(page.getView());
		}
		setDisplayedChild(getChildCount() - 1);
		stack.peek().viewDidLoad();
	}

	public void pushView(Integer tag, WebPage page, boolean animated) {
		Stack<WebPage> stack = controllerStack.get(tag);
		// The tag's stack must exist, or this throws.
		stack.push(page);
		page.showCloseBtn();
		setAnimations(animated);
		addView(page.getView());
		setDisplayedChild(getChildCount() - 1);
		page.viewDidLoad();
		if (onPushViewListner != null) {
			onPushViewListner.onPushView();
		}
	}

	public void popView(Integer tag, boolean animated) {
		Stack<WebPage> stack = controllerStack.get(tag);
		// The root is never popped: a stack of one stays as it is.
		if (stack == null || stack.size() < 2) {
			return;
		}
		WebPage top = stack.pop();
		setAnimations(animated);
		// The page below is shown before the top view is removed so the flip can animate. For
		// example, with [root, A, B] as children 0 to 2, child 1 (A) is shown and then B's view is
		// removed.
		setDisplayedChild(getChildCount() - 2);
		removeView(top.getView());
		top.viewDidUnload();
		stack.peek().viewDidLoad();
		if (stack.size() == 1 && onPopToRootListner != null) {
			onPopToRootListner.onPopToRoot();
		}
	}

	/**
	 * Marks the page below the top to reload when it is shown again.
	 */
	public void reloadPrePage(Integer tag) {
		Stack<WebPage> stack = controllerStack.get(tag);
		if (stack != null && stack.size() > 1) {
			// With [root, A] this marks root.
			stack.get(stack.size() - 2).setNeedReload(true);
		}
	}

	/**
	 * Unloads the current tab's pages from the index up, and takes their views out of the
	 * flipper when removeViews is set.
	 */
	public void viewDidUnload(int from, boolean removeViews) {
		Stack<WebPage> stack = controllerStack.get(currentTag);
		if (stack == null) {
			return;
		}
		setAnimations(false);
		// from is the stack size to keep: 1 leaves the root, 0 empties the stack.
		while (stack.size() > from) {
			WebPage page = stack.pop();
			if (removeViews) {
				// Without removeViews, the popped pages' views stay in the flipper.
				removeView(page.getView());
			}
			page.viewDidUnload();
		}
	}

	private void setAnimations(boolean animated) {
		if (animated) {
			setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in));
			setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_left_out));
		} else {
			setInAnimation(null);
			setOutAnimation(null);
		}
	}
}
