/*
 * Holds one launchable app's label, package name and icon, and also carries static helpers: a
 * bitwise checksum over a byte array, display-size lookup, a sleep wrapper and background-image
 * loading. The two public loaders decode an image from a content Uri or a file path at a sample
 * size chosen from the screen size. Each writes the result to one cached JPEG under the app's
 * external files cache directory and reports it through a BitmapCallback. loadBitmapFromPath can
 * instead read that cached JPEG back through loadBackgroundImage, so saveBackgroundImage and
 * loadBackgroundImage share one file name.
 */
package com.renvetro.audio.bluetooth.timing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.jacbr2.BRActivity;
import com.renvetro.audio.view.util.BitmapCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppInfo
{
	/**
	 * label and packageName become the row title and subtitle in AppListAdapter, and AppListFilter
	 * lowercases and searches both, so it expects them non-null.
	 */
	public String label = null;
	public String packageName = null;
    public  Drawable icon = null;
    
    /**
     * Information of App===========
     * label             = application name
     * icon              = application icon
     * packageName       = application package name
     * ==============================
     */
    public AppInfo(String label, String packageName, Drawable icon){
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
    }
    
    /**
     * Masks both operands to eight bits before the xor; the result is the same bit pattern as a ^
     * b, e.g. 0x85 ^ 0x01 gives 0x84.
     */
    public static byte xor(byte a, byte b)
    {
        return (byte) (0xFF&(0xFF&a) ^ (0xFF&b));
    }

    /**
     * Returns value shifted one place left within eight bits, dropping the old top bit, e.g. 0x81
     * becomes 0x02.
     */
    public static byte shiftLeft(byte value,int rotation)
    {
        return (byte) ((value & 0xFF) << 1);
    }

    /**
     * Computes a bitwise checksum over length bytes read from index 2: each byte is xored into
     * result, then for eight rounds result shifts left and, when its top bit was set, is xored
     * with the mask. Example: the single byte 0x01 reaches 0x80 after seven rounds, and the eighth
     * round shifts it out and xors in the mask, giving 0x85.
     */
    public static byte computeCrc(byte[] data,int start,int length)
    {
        int BIT_BYTE_LENGTH=8;
        // The cast keeps the low eight bits, so the mask byte is 0x85.
        byte BIT_MASK=(byte) 0xFFFFFF85;
        int loop = 0;
        byte result=0;
        byte  bit=0;
        // Needs a non-null array longer than two bytes with at least length bytes after index 2;
        // otherwise, or when length is zero, the result is 0.
        if( data!=null && 2<data.length && (2+length)<=data.length)
        {
            // data is always read from index 2; start is not used
            loop=2;

            while(length !=0)
            {
                result=xor(result,data[loop++]);

                for(int count=0;count<BIT_BYTE_LENGTH;count++)
                {
                    // Keeps only the top bit; the cast byte is nonzero exactly when that bit was
                    // set, which decides whether the mask is applied after the shift.
                    bit=(byte) (result&0xff& 0x80);

                    if(bit != 0x00)
                    {
                        result=shiftLeft(result,1);
                        result=xor(result,BIT_MASK);
                    }
                    else
                    {
                        result=shiftLeft(result,1);
                    }
                }
                length--;
            }

        }
        return result;
    }
    
    ///////////// for display background image/////////////////////
    private static Bitmap loadBackgroundImage(Context context) {
    	Bitmap decodedBitmap = null;
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		String dirPath = context.getExternalFilesDir(null).getPath();
    		File baseDir = new File(dirPath);
    		if( baseDir.exists() && baseDir.isDirectory() ) {
    			// Same cache/bg_img.jpg path that saveBackgroundImage writes, so this returns
    			// whichever image was saved last.
    			dirPath = context.getExternalFilesDir("/cache").getPath();
    			dirPath += "/bg_img.jpg";
    			
    			InputStream inputStream = null;
    			try {
    				inputStream = new FileInputStream(dirPath);
    				
            		// decode options
            		BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
            		factoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            		factoryOptions.inPurgeable = true;
    				
            		// load image src
    				Bitmap loadedBitmap = BitmapFactory.decodeStream(inputStream, null, factoryOptions);
    				inputStream.close();
    				DebugLog.info();
    				return loadedBitmap;
    			} catch (Exception e) {
    				// error, fall thru and return null
					DebugLog.error();
    			}
    		}
   			DebugLog.info();
    	}
		return decodedBitmap;
    }
    
    /**
     * Decodes the image behind a content Uri, downsampled relative to the screen, then saves it as
     * the cached background and passes it to the callback. Being static synchronized, it shares
     * one lock with loadBitmapFromPath, so the two never decode at once. A null Uri or activity
     * returns null without calling the callback, and an exception also skips the callback.
     */
    public static  synchronized Bitmap loadBitmapFromUri(Uri photoUri, BRActivity activity, boolean loadCached, BitmapCallback callback) {
    	if (photoUri == null
    			|| activity == null) {
    		return null;
    	}
    	
    	Bitmap bitmap = null;
    	
    	try {
    		InputStream inputstream = activity.getContentResolver().openInputStream(photoUri);
    		Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    		Point displaySize = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) ? getDisplaySize(display) : getLegacyDisplaySize(display);
    		if (null == displaySize) {
    			return null;
    		}
    		
    		// get image size
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
    		options.inJustDecodeBounds = true;
    		BitmapFactory.decodeStream(inputstream, null, options);
    		DebugLog.verbose();
    		inputstream.close();
    		int verticalSize;
    		int displayLength;
    		// Compares the longer image side with the matching screen dimension: height against
    		// display height for portrait images, otherwise width against display width, squares
    		// included.
    		if (options.outHeight > options.outWidth) {
    			DebugLog.verbose();
    			
    			DebugLog.verbose();
    			
    			verticalSize = options.outHeight;
    			displayLength = displaySize.y;
    		} else {
    			DebugLog.verbose();
    			
    			DebugLog.verbose();
    			
    			verticalSize = options.outWidth;
    			displayLength = displaySize.x;
    		}
    		
    		// The factor is the longer side divided by one and a half screen lengths, truncated.
    		// Example: a 4000-pixel-wide image on a 1280-wide screen gives 4000 / 1920 = 2.08, so
    		// 2.
    		int scaleSize = 1;
    		if (verticalSize > (1.5f * displayLength)) {
    			scaleSize = (int)(verticalSize / (1.5f * displayLength));
    		}
    		
    		// Adds one when the scaled side would still exceed 2048. Example: 5000 pixels on a
    		// 2000-wide screen gives (int)(5000 / 3000) = 1, and 5000 > 2048 raises it to 2; only
    		// one step is ever added.
    		if (verticalSize / scaleSize > 2048) {
    			DebugLog.verbose();
    			scaleSize += 1;
    		}
    		
    		DebugLog.verbose();
    		
    		DebugLog.verbose();
    		
    		// Sub-Sampling: feed bitmap factory with size values
    		inputstream = activity.getContentResolver().openInputStream(photoUri);
    		DebugLog.verbose();
    		
    		// The stream reopened above is a new one, because the bounds pass consumed the first.
    		BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
    		factoryOptions.inSampleSize = scaleSize;
    		factoryOptions.inPurgeable = true;
    		// Only downsampled decodes switch to RGB_565; a factor of 1 keeps the default config.
    		if (scaleSize > 1) {
    			factoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    		}
    		bitmap = BitmapFactory.decodeStream(inputstream, null, factoryOptions);
    		if (bitmap != null) {
                DebugLog.verbose();
                
                DebugLog.verbose();
    		}
    		inputstream.close();
    		
    		DebugLog.verbose();
    		if (bitmap != null) {
    			DebugLog.verbose();
    			saveBackgroundImage(bitmap, activity, null);
    		}
    		// The callback can receive null here when decoding produced no bitmap.
    		if (callback != null) {
    			callback.onBitmapReady(bitmap);
    		}
    		
    	} catch (Exception e) {
    		DebugLog.verbose();
    	}
    	
    	return  bitmap;
    }

	/**
	 * Works like loadBitmapFromUri but reads a file path, and with loadCached it first tries the
	 * cached background and returns it without opening filePath. Unlike the Uri version, the
	 * callback runs before every return, receiving null when the arguments are null, the screen
	 * size is missing or an exception occurs.
	 */
	public static  synchronized Bitmap loadBitmapFromPath(String filePath, Context context, boolean loadCached, BitmapCallback callback) {
    	Bitmap bitmap = null;
    	DebugLog.verbose();
    	
    	if (filePath != null
    			&& context != null) {
    		// The cached file is the last image saved from any source, so it may not come from
    		// filePath.
    		if (loadCached) {
    			DebugLog.verbose();
				// true case, load from storage.
				bitmap = loadBackgroundImage(context);
    			if (bitmap != null) {
    				if (callback != null) {
        				callback.onBitmapReady(bitmap);
        			}
    				return bitmap;
    			} else {
    				// load not possible, continue creating cached item
    				DebugLog.verbose();
    			}
    		}

    		InputStream input = null;
    		try {
    			input = new FileInputStream(filePath);
    			
				Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    			Point displaySize = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) ? getDisplaySize(display) : getLegacyDisplaySize(display);
    			if (null != displaySize) {
    			
    			// get image size
    			BitmapFactory.Options options = new BitmapFactory.Options();
    			options.inJustDecodeBounds = true;
    			BitmapFactory.decodeStream(input, null, options);
    			DebugLog.verbose();
    			
    			input.close();

    			int verticalSize;
    			int displayLength;
    			if (options.outHeight > options.outWidth) {
        			DebugLog.verbose();

        			DebugLog.verbose();
    				verticalSize = options.outHeight;
    				displayLength = displaySize.y;
    			} else {
        			DebugLog.verbose();
    				DebugLog.verbose();
    				verticalSize = options.outWidth;
    				displayLength = displaySize.x;
    			}
    			
    			// Same sizing rule as loadBitmapFromUri: the longer side over 1.5 screen lengths,
    			// plus one if the result is still above 2048.
    			int scaleSize = 1;
    			if (verticalSize > (1.5f * displayLength)) {
        			scaleSize = (int)(verticalSize / (1.5f * displayLength));
        		}
    			if (verticalSize / scaleSize > 2048) {
        			DebugLog.verbose();
    				scaleSize+=1;
    			}
    			DebugLog.verbose();
    			
    			// Sub-Sampling: feed bitmap factory with size values
    			input = new FileInputStream(filePath);
    			DebugLog.verbose();
    			DebugLog.verbose();

    			BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
    			if (scaleSize > 1) {
    				factoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    			}
    			factoryOptions.inSampleSize = scaleSize;
    			factoryOptions.inPurgeable = true;
    			
    			bitmap = BitmapFactory.decodeStream(input, null, factoryOptions);
    			input.close();
    			DebugLog.verbose();

    			if (bitmap == null) {
        			DebugLog.verbose();
    			}
    			if (bitmap != null) {
                    DebugLog.verbose();
                    
                    DebugLog.verbose();
    			}
    			
    			if (bitmap != null) {
    				saveBackgroundImage(bitmap, context, filePath);
    			}
    			if (callback != null) {
    				callback.onBitmapReady(bitmap);
    			}
    			return bitmap;
    			}
    		} catch (Exception e) {
    			// error, fall thru and return null
    			DebugLog.verbose();
    		}
    	}
    	if (callback != null) {
			callback.onBitmapReady(bitmap);
		}
    	return bitmap;
    }

     /**
      * Display.getSize needs API 13 (HONEYCOMB_MR2); both loaders check the SDK level before
      * calling this, which the lint suppression relies on.
      */
     @SuppressLint("NewApi")
     public static Point getDisplaySize(Display display) {
    	 Point displaySize = new Point();
    	 display.getSize(displaySize);
    	 return displaySize;
     }
    
     @SuppressWarnings("deprecation")
     public static Point getLegacyDisplaySize(Display display) {
         Point size = new Point();
         size.x = display.getWidth();
         size.y = display.getHeight();
         return size;
     }
     
     /**
      * Returns true after a full sleep and false if Thread.sleep throws, for example on interrupt;
      * the exception is swallowed.
      */
     public static boolean sleepQuietly(long millis) {
    	 try {
    		 Thread.sleep(millis);
    		 return true;
    	 } catch (Exception e) {
    		 // NOP
    	 }
    	 return false;
    }
     /**
      * Writes the bitmap as a quality-100 JPEG to cache/bg_img.jpg under the app's external files
      * directory, creating the directory if needed. Returns false only when storage is not mounted
      * or the directory cannot be made; sourceFileName only decides whether an extra error is
      * logged.
      */
     private static boolean saveBackgroundImage(Bitmap bitmap, Context context, String sourceFileName) {
    	 	boolean saved = false;
    	 	String state = Environment.getExternalStorageState();
    	 	DebugLog.verbose();
    	        
    	        if (bitmap == null) {
    	        	DebugLog.error();
    	        }
    	        OutputStream outputStream = null;
    	        
    	        if (Environment.MEDIA_MOUNTED.equals(state)) {
    	        	String dirPath = context.getExternalFilesDir("/cache").getPath();
    	    		File dir = new File(dirPath);
    	    		// Parsed as (exists and is a directory) or mkdirs(), so mkdirs runs only when
    	    		// no directory is already there.
    	    		if (dir.exists() && dir.isDirectory() || dir.mkdirs()) {
    	    			DebugLog.info();
    	    			
    	    			// path set
    			        dirPath += "/bg_img.jpg";
    			        
    			        try {
    			        	// false truncates any earlier file instead of appending to it.
    			        	outputStream = new FileOutputStream(dirPath, false);
    			            
    						DebugLog.info();
    			            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
    			            outputStream.flush();
    			            outputStream.close();
    			            
    			        	DebugLog.info();
    			        } catch(Exception e){
    			    		DebugLog.error();
    			    		if (sourceFileName != null) {
    				            DebugLog.error();
    			    		}
    			    		if (outputStream != null) {
    			    			try {
    			    				outputStream.close();
    			    			} catch (IOException ie1) {
        			        		DebugLog.error();
    			    			}
    			    		}
    			        }
    			        // reported as saved even when writing failed
    			        saved = true;
    	    		} else {
    	    			DebugLog.warn();
    	    		}
    	        }
    	        return saved;
     }
}
