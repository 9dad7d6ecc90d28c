/*
 * Hosts fragments in one container view and moves between them through a FragmentManager back
 * stack. initFragmentContainer must run first: it supplies the manager, the container id and a
 * FragmentDefinition that turns an integer id into a fragment, and restores the current id and
 * root name from a saved Bundle. showFragment builds a fragment from those definitions and either
 * makes it the root, by clearing history and replacing the container without a back stack entry,
 * or pushes it onto the back stack through goTo. Each push uses the fragment's simple class name
 * as both back stack name and tag, which is how getActiveFragment and goOneBack find entries.
 */
package com.tordaren.uitoolkit2;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

@SuppressWarnings("unused")
public class FragmentContainerActivity extends FragmentActivityExt {
	private static final String TAG = FragmentContainerActivity.class.getSimpleName();
	private static final String BUNDLE_CURRENT_FRAGMENT = "curr_fragment";
	private static final String BUNDLE_ROOT_FRAGMENT_ID = "root_fragment";
	private static final String BUNDLE_DEFAULT_CONTAINER = "default_container";
	
	protected FragmentManager 	mFragmentManager;
	private int 				mDefaultContainer;
	/**
	 * Set by showFragment to the definition id it last showed; -1 after a fresh start with no
	 * saved state.
	 */
	public int					mCurrentFragment; //the current active fragment
	
	public FragmentDefinition mDefinitions;
	
	/**
	 * Set by replaceFragment to the root's simple class name; null after a fresh start.
	 */
	public String 				mRootFragmentId;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both values are written even when unset, so the root name may be stored as null.
		outState.putInt(BUNDLE_CURRENT_FRAGMENT, mCurrentFragment);
		outState.putString(BUNDLE_ROOT_FRAGMENT_ID, mRootFragmentId);
	}
	
	/**
	 * Must run before any navigation method, because they all use mFragmentManager and
	 * mDefaultContainer.
	 */
	public void initFragmentContainer(FragmentManager fm, int defaultContainer, Bundle savedInstanceState, FragmentDefinition definitions){
		if(savedInstanceState != null){
			mCurrentFragment = savedInstanceState.getInt(BUNDLE_CURRENT_FRAGMENT);
			mRootFragmentId = savedInstanceState.getString(BUNDLE_ROOT_FRAGMENT_ID);
		}
		else {
			mCurrentFragment = -1;
			mRootFragmentId	= null;
		}
		mFragmentManager = fm;
        mDefaultContainer = defaultContainer;
		mDefinitions = definitions;
	}
	
	/**
	 * Unlike onSaveInstanceState, this leaves out unset values: an empty root name or a current id
	 * of -1 writes no key.
	 */
	public void saveState(Bundle outState){
	    if(outState != null){
	        // store away our instance state variables
	        if(!TextUtils.isEmpty(mRootFragmentId))
	            outState.putString(BUNDLE_ROOT_FRAGMENT_ID, mRootFragmentId);
	        if(mCurrentFragment != -1)
	            outState.putInt(BUNDLE_CURRENT_FRAGMENT, mCurrentFragment);
	    }
	}
	
    public void showBackBuffer() {
        // Logs the class of each fragment the manager holds, with a placeholder for null slots;
        // nothing is logged when there are none.
        List<Fragment> fragments = mFragmentManager.getFragments();
        if (fragments == null || fragments.size() <= 0)
            return;

        Logger.logInfo("====== Fragments ======");
        for (Fragment fragment : fragments) {
            if (fragment != null)
                Logger.logInfo("Fragment: " + fragment.getClass().toString());
            else
                Logger.logInfo("Fragment: ???");
        }
        Logger.logInfo("");
    }

    public void setRootFragment(final Fragment startFragment) {
        try {
            // Pops all history first, so the new root is left alone; any exception here or during
            // replacement is logged and swallowed.
            if (getSize() > 0)
                clearHistory();
            replaceFragment(startFragment);
        } catch (Exception e) {
            Logger.logError("setRootFragment", e);
        }
    }

    public void goTo(final FragmentExt fragment, boolean useAnimation) {
        if (useAnimation) {
			// Adds on top instead of replacing, so the fragment below stays in the container; the
			// four animations cover enter, exit, pop enter and pop exit.
			mFragmentManager.beginTransaction().addToBackStack(getName(fragment)).setCustomAnimations(uk.co.syrodex.kibs.app.R.anim.slide_right, uk.co.syrodex.kibs.app.R.anim.slide_right_2nd, uk.co.syrodex.kibs.app.R.anim.slide_left, uk.co.syrodex.kibs.app.R.anim.slide_left_2nd)
					.add(mDefaultContainer, fragment, getName(fragment)).commit();
		} else {
			mFragmentManager.beginTransaction().addToBackStack(getName(fragment)).setCustomAnimations(uk.co.syrodex.kibs.app.R.anim.elv_popup_show, uk.co.syrodex.kibs.app.R.anim.elv_popup_hide)
					.add(mDefaultContainer, fragment, getName(fragment)).commit();
		}
        // Runs the commit at once, so the fragment is attached before this returns.
        mFragmentManager.executePendingTransactions();
    }

	public void goTo(final FragmentExt fragment, boolean useAnimation, ShareElements share) {
		// The transitions are set before the transaction, so shared elements animate on both push
		// and pop.
		fragment.setSharedElementEnterTransition(new DetailsTransition());
		fragment.setSharedElementReturnTransition(new DetailsTransition());

		if (useAnimation) {
			FragmentTransaction transaction = mFragmentManager.beginTransaction().addToBackStack(getName(fragment))
					.replace(mDefaultContainer, fragment, getName(fragment));
			// Pairs each shared view with its transition name; a null share gives a plain replace.
			if (share != null) for (final ShareElement e : share.mList) transaction.addSharedElement(e.mView, e.mName);
			// This commit goes through even after the activity has saved its state, though such a
			// change may not be restored.
			transaction.commitAllowingStateLoss();
		}
		else
		{
			FragmentTransaction transaction = mFragmentManager.beginTransaction().addToBackStack(getName(fragment))
					.replace(mDefaultContainer, fragment, getName(fragment));
			if (share != null) for (final ShareElement e : share.mList) transaction.addSharedElement(e.mView, e.mName);
			transaction.commitAllowingStateLoss();
		}


		mFragmentManager.executePendingTransactions();
	}

	public void goToOverlay(final Fragment fragment) {
		// Zero exit and pop-enter ids leave the fragment beneath unanimated while the overlay
		// slides in and back out.
		mFragmentManager.beginTransaction().addToBackStack(getName(fragment))
				.setCustomAnimations(uk.co.syrodex.kibs.app.R.anim.slide_right, 0, 0, uk.co.syrodex.kibs.app.R.anim.slide_left_2nd).add(mDefaultContainer, fragment, getName(fragment))
				.commit();
		mFragmentManager.executePendingTransactions();
	}

    public Fragment getActiveFragment() {
        if (mFragmentManager.getBackStackEntryCount() == 0)
            return null;

		// The entry name can serve as a tag because getName supplies both. The root has no entry,
		// so while only the root shows this returns null.
		String tag = mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1).getName();
        return mFragmentManager.findFragmentByTag(tag);
    }

    public String getRootFragmentId() {
        return mRootFragmentId;
    }

    private void replaceFragment(final Fragment fragment) {
        // There is no addToBackStack here, so the root cannot be popped and getSize does not count
        // it.
        mFragmentManager.beginTransaction().replace(mDefaultContainer, fragment, getName(fragment)).commit();
        mFragmentManager.executePendingTransactions();

        mRootFragmentId = getName(fragment);
    }
    
	protected String getName(Fragment fragment){
		return fragment.getClass().getSimpleName(); //used as back stack name and fragment tag
	}
	
    /**
     * Steps back one entry. It returns "" when the step leaves the root showing, null when there
     * was nothing to step back from, else the name of the entry now on top.
     */
    public String goOneBack() {
        int backCount = mFragmentManager.getBackStackEntryCount();
        //if there is only one entry on the backstack this must be the root fragment
        String name = null;
        if(backCount == 1)
            name = "";
        else if(backCount > 1){
            // With three entries this reads index 1, which becomes the top once the pop below
            // leaves two.
            name = mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 2).getName();
            Log.d(TAG, "Fragment name on the top of back stack: " + name);
            
        }
        if(backCount > 0)
            mFragmentManager.popBackStackImmediate();
        return name;
    }
    
    public int getSize(){
        return mFragmentManager.getBackStackEntryCount();
    }
    
    public boolean isEmpty(){
        return (getSize() == 0);
    }

    public void gotToTheRootFragmentBack() {
        // The count is taken once: each goOneBack lowers it.
        int backCount = mFragmentManager.getBackStackEntryCount();
        // Passes beyond the stack size find it empty and return null without popping: with
        // backCount 3, five calls run, three pop and two do nothing.
        for (int i = 0; i <= backCount + 1; i++)
            goOneBack();
    }
    
    /**
     * popBackStackImmediate returns false once nothing is left to pop, which ends the loop.
     */
    public void clearHistory(){
        while (mFragmentManager.popBackStackImmediate());
    }
	
	//----------------------------------------------------------------------------------------------------------
	//Fragment pattern implementation specific methods
	//separate container containing a list of fragment definitions

	public Fragment getFragmentInstance(int visibleFragment, Bundle bundle){
		// Returns null when no definitions were supplied.
		return mDefinitions != null ? mDefinitions.getFragmentInstance(visibleFragment, bundle) : null;
	}

	public void showFragment(int visibleFragment, boolean showAnim, Bundle bundle, boolean showAsRoot) {
		if(mDefinitions == null) return;

		// The id is recorded before navigating, so mCurrentFragment changes even if goTo throws
		// and the error is only logged.
		FragmentExt fragment = mDefinitions.getFragmentInstance(visibleFragment, bundle);
		fragment.setFragmentId(visibleFragment);
		mCurrentFragment = visibleFragment;
		if(showAsRoot)
			setRootFragment(fragment);
		else
		{
			try{
				goTo(fragment, showAnim, null);
			}
			catch(Exception e){
				Logger.logError("showFragment", e);
			}
		}
	}

	/**
	 * Unlike the overload above, exceptions from goTo are not caught here and reach the caller.
	 */
	public void showFragment(int visibleFragment, boolean showAnim, Bundle bundle, boolean showAsRoot, ShareElements share) {
		if(mDefinitions == null) return;

		FragmentExt fragment = mDefinitions.getFragmentInstance(visibleFragment, bundle);
		fragment.setFragmentId(visibleFragment);
		mCurrentFragment = visibleFragment;
		if(showAsRoot)
			setRootFragment(fragment);
		else
		{
			goTo(fragment, showAnim, share);
		}
	}

}
