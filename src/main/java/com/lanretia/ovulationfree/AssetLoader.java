package com.lanretia.ovulationfree;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

public final class AssetLoader {
	
	protected static final String getAssetPath(Context mContext,String fileName, boolean fromAsset) {
		
		String result = null;
		boolean okFile = true;
		
		try {
			result = "file:///android_asset/www/" + fileName;
			
			if (fromAsset) {	
				
				String newPath = "www/" + fileName;
				// A missing asset makes open throw, so the catch below sets the result to null.
				InputStream is = mContext.getAssets().open(newPath);
				okFile = (is != null);

				if (okFile) {
				    is.close() ;
				}	
			}
			
			if (!okFile) { result = null; }
			
		} catch (Exception ex) {
			result = null;
			Log.i("Lady:WebUtil","getAssetPath ex=" + ex);
		}
		
		return result;
	}


}
