package com.zaltato.client.android.base;

/**
 * Base activity for activities which don't need to load data.
 */
public abstract class BaseActivityWithoutLoading extends BaseActivity {

	@Override
	public void preInit() {
	}
	
	@Override
	public void postInit() {
	}

	@Override
	public void loadData() {
		
	}

	@Override
	public void fetchData() {
		
	}
	/**
	 * With these no-op overrides onCreate shows no dialog, starts no thread, and postInit never
	 * runs.
	 */
	@Override
	public void startExpensiveOperation() {
		
	}
}
