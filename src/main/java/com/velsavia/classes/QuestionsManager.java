/*
 * Keeps a static queue of ready quizzes, each pairing parsed question data with a downsampled
 * picture, and refills it in the background. fillQueuIfNeed calls getQuiz while fewer than two are
 * queued. getQuiz posts through DataBaseManager and parses the reply into QuizData, then
 * downloadImage fetches and shrinks the picture on its own thread, queues the quiz and calls
 * fillQueuIfNeed again. Reported failures raise badTries, and once it passes MAX_BAD_TRIES_ALLOWED
 * refilling stops until init. HasCacheHandler callbacks are one-shot: each is told the queue size,
 * or 0 after a stop, then dropped.
 */
package com.velsavia.classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.velsavia.entities.Quiz;
import com.velsavia.entities.QuizData;
import com.velsavia.entities.UserProfile;
import com.velsavia.mindo.BaseActivity;
import com.velsavia.utils.MindoUrls;
import com.velsavia.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.HttpResponse;

public class QuestionsManager
{
	protected static final int MIN_QUEUE_SIZE = 2;
	protected static final int MAX_BAD_TRIES_ALLOWED = 4;
	private static QuestionsManager questionsManager;
	private static Queue<Quiz> queue = new LinkedList<Quiz>(); 
	private static int badTries;
	private static boolean errorWhilBringingQuiz = false;
	private static List<HasCacheHandler> fullCacheHandler= new ArrayList<HasCacheHandler>();

	public synchronized static QuestionsManager getInstance()
	{
		if (questionsManager == null)
		{
			questionsManager = new QuestionsManager();
		}

		return questionsManager;
	}

	/**
	 * Returns null when the queue is empty; either way it triggers a refill, so taking a quiz can
	 * start a new fetch.
	 */
	public synchronized static Quiz getNextQuiz()
	{

		Quiz res = null;
		try
		{
			res = queue.poll();
			fillQueuIfNeed();
		} catch (Exception ex)
		{
			Log.w("QuestionMnager.getNextQuiz", ex);
		}		
		return res;
	}

	/**
	 * The error flag is cleared before fillQueuIfNeed so that fetching can resume after a stop.
	 * Resetting badTries to 0 cannot send the stop notice, because 0 is not above 4.
	 */
	public synchronized void init()
	{
		try
		{
			errorWhilBringingQuiz = false;
			updateBadTries(true);
			fillQueuIfNeed();
		} catch (Exception ex)
		{
			Log.w("QuestionManager.init", ex);
		} 

	}

	private QuestionsManager()
	{

	}

	private static synchronized void downloadImage(final QuizData quizData)
	{ 
		try
		{
			// The work runs on its own daemon thread after this method has released the class
			// lock, so the download never holds it. The thread re-enters the lock only through the
			// synchronized helpers.
			Thread downloader = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{ 
						String decodedUrl = decode(quizData.imgUrl); 
						
						Bitmap bitmap = lessResolution(new URL(decodedUrl), 350);

						if (bitmap == null)
							throw new Exception("Bitmap is null");

						// Create the Quiz object
						Quiz quiz = new Quiz();
						quiz.setBitmap(bitmap);
						quiz.setData(quizData);
						// Add the object to the queue
						addToQueue(quiz);
						// Reset the bad tries count.
						updateBadTries(true);
						// Check if more pictures downloading needed
						fillQueuIfNeed();				

					} catch (Exception ex)
					{
						Log.w("QuestionManager.downloadImage.run", "Bad Try, Exeption= " + ex);
						try
						{
							// Reports the failed question to the server fire-and-forget; the
							// outcome of this report never counts as a bad try.
							DataBaseManager.sendRequest(String.format(
									MindoUrls.getQuestionErrorUrl(),
									UserProfile.getInstance().getUserId(),
									quizData.questionId,
									Utils.safeSubString(ex.getMessage(), 0, 100))); // There is the a limitation of 100 chars on the error message
						}
						catch (Exception e) {}
						updateBadTries(false); 
						fillQueuIfNeed();
					}
				}
			});

			downloader.setDaemon(true);
			downloader.start();

		} catch (Exception ex)
		{
			Log.w("QuestionManager.downloadImage", ex);
		}
	}

	private static synchronized void addToQueue(Quiz quiz)
	{
		try
		{
			queue.add(quiz);
		} catch (Exception ex)
		{
			Log.w("QuestionManager.addToQueue", ex);
		}
	}

	/**
	 * After four straight failures badTries is 4. The fifth makes it 5, which exceeds
	 * MAX_BAD_TRIES_ALLOWED, sets the stop flag and notifies waiting handlers with 0.
	 */
	private static synchronized void updateBadTries(Boolean reset)
	{
		try
		{
			if (reset)
			{
				badTries = 0;
			}
			else
			{
				badTries = badTries + 1;
			}

			if (badTries > MAX_BAD_TRIES_ALLOWED)
			{
				errorWhilBringingQuiz = true;
				notifyCacheHandlers(0);
			}
		} catch (Exception ex)
		{
			Log.w("QuestionManager.updateBadTries", ex);
		}

	}

	/**
	 * Each call made while fewer than MIN_QUEUE_SIZE quizzes are queued starts one more request
	 * and does not count requests already in flight. Several fetches can therefore run at once,
	 * and the queue can grow past two.
	 */
	private static synchronized void fillQueuIfNeed()
	{
		try
		{
			int cacheSize = queue.size();
			if (cacheSize >= 1)
			{
				notifyCacheHandlers(cacheSize);
			}
			if (cacheSize < MIN_QUEUE_SIZE)
			{
				if (!errorWhilBringingQuiz)
				{
					getQuiz();
				}
			}
			if (errorWhilBringingQuiz)
			{

				Log.w("QuestionManager.fillQueuIfNeed", "Have more than 4 sequentially bad tries.");
			}
		} catch (Exception ex)
		{
			Log.w("Question Manager.fillQueuIfNeed", ex);
		}
	}

	/**
	 * Calls each handler once and then forgets them all, so a handler that wants later updates
	 * must register again.
	 */
	private static synchronized void notifyCacheHandlers(int cacheSize)
	{ 
		for (HasCacheHandler handler : fullCacheHandler)
			handler.onCacheGrowTo(cacheSize);
		
		fullCacheHandler.clear();
		
	}

	/**
	 * Called only from the synchronized fillQueuIfNeed. It uses the URL-only DataBaseManager
	 * overload, so both callbacks run on that request's worker thread, not the UI thread.
	 */
	private static void getQuiz()
	{
		try
		{ 
			DataBaseManager.sendRequest(String.format(MindoUrls.getQuestionUrl(), UserProfile.getInstance().getUserId()+"", BaseActivity.language.toShortString()),
					new DataBaseManager.HasOnResponseHandler() { 
						@Override
						public void onResponse(HttpResponse response) throws IllegalStateException, IOException
						{
							if (response != null)
							{ 
								try
								{
									InputStream in = response.getEntity().getContent();
									QuizData qData = new QuizData();
									qData.setXml(in);
			
									downloadImage(qData);
								} catch (Exception ex)
								{
									Log.w("QuestionManager.getQuiz", ex);
									updateBadTries(false);
									fillQueuIfNeed();
								}
							}
						}
						
						@Override
						public void onResponseError(int errorCode) throws IllegalStateException, IOException {
							Log.w("URLPOST", "error posting to url, error code :" + errorCode);  
							updateBadTries(false); 
							fillQueuIfNeed();
						}
					});
		} catch (Exception ex)
		{
			Log.w("QuestionManager.getQuiz", ex); 
		}

	}

	// Handlers & UI
	public static synchronized void addCacheHandler(HasCacheHandler handler)
	{
		try
		{
			fullCacheHandler.add(handler);
			 

			// A handler is answered at once if quizzes are queued. For example, with one quiz
			// queued and the stop flag set, it receives 1 and is removed before the 0 notice,
			// because the first notify clears the list.
			int cacheSize = queue.size();

			if (cacheSize >= 1)
				notifyCacheHandlers(cacheSize); 

			if (errorWhilBringingQuiz)
				notifyCacheHandlers(0); 

		} catch (Exception ex)
		{
			Log.w("QuestionManager.RemoveCacheHandler", ex);
		}
	}

	public interface HasCacheHandler
	{
		void onCacheGrowTo(int cacheSize);
	}

	public interface RemoveCacheHandler
	{
		void remove();
	}
	
	/**
	 * Opens the URL twice. The first pass fills only outWidth and outHeight, and the second
	 * decodes with the computed inSampleSize in RGB_565, two bytes per pixel. Returns null for
	 * undecodable data and throws IOException if either connection fails.
	 */
	static public Bitmap lessResolution (URL url, int maxRes) throws IOException
	{
		final int reqHeight = maxRes;
		final int reqWidth = maxRes;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream boundsStream = url.openConnection().getInputStream();
		BitmapFactory.decodeStream(boundsStream, null, options);
		boundsStream.close();
		
		// Calculate inSampleSize 
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
 
		// Decode
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream imageStream = url.openConnection().getInputStream();
		Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
		imageStream.close();
		
		return bitmap;
	}
	
    /**
     * With 350: a 1400 by 700 image gives widthRatio 4 and heightRatio 2, so 2 is used. A 500 by
     * 300 image gives round(1.43)=1 and round(0.86)=1, so 1. If the bounds pass left -1 sizes, 1
     * is returned.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth)
        {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee a final image
            // with both dimensions larger than or equal to the requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Decodes once, and if a '%' remains, lowercases each "%XX" code and decodes again. For
     * "a%252Fb" the first pass gives "a%2Fb", "%2F" becomes "%2f", and the second pass gives
     * "a/b". A malformed first pass throws; a failed second pass keeps the once-decoded text.
     */
    private static String decode(String url) throws UnsupportedEncodingException
    {
    	String decodedUrl  = URLDecoder.decode(url, "UTF-8");
    	
    	try {
	    	if (decodedUrl.indexOf("%") > -1) {
		    	String[] splittedUrl = decodedUrl.split("%");
		    	for (String spliString : splittedUrl) {
		    		try {
			    		String uppercaseStr = "%" + spliString.substring(0, 2);
			    		decodedUrl = decodedUrl.replace(uppercaseStr, uppercaseStr.toLowerCase());
		    		} catch (Exception e) {}
		    	}
		    	decodedUrl = URLDecoder.decode(decodedUrl, "UTF-8");
	    	}
    	} catch (Exception e) {}
	    	
    	return decodedUrl;
    }
}
