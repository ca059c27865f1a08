/*
 * Binds a list of CommentItem objects to comment rows that show name, date, score, and either text
 * or a tappable voice clip. Voice data arrives as base64 text, and getView gives each bound item a
 * fresh file path. A tap decodes the data to that file if it is not there yet, then plays it. One
 * MediaPlayer is shared by all rows, so starting a clip cuts off any clip still playing, and
 * stop() lets the owner halt playback.
 */
package com.lorvitro.appstore.ui.detail;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvitro.appstore.R;
import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.model.CommentItem;
import com.lorvitro.appstore.util.Util;

import java.io.File;
import java.util.ArrayList;

public class CommentsListAdapter extends BaseAdapter {

	private Context mContext;
	
	/**
	 * The caller's list is kept by reference, so changes to it appear after notifyDataSetChanged.
	 */
	public ArrayList<CommentItem> mList;
	
	private MediaPlayer mMediaPlayer = new MediaPlayer();

	/** Counts the voice file names made, so that two made in the same millisecond differ. */
	private static int sVoiceNames;
	
	public CommentsListAdapter(Context context, ArrayList<CommentItem> commentsItems) {
		this.mContext = context;
		this.mList = commentsItems;
	}
	
	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView playerName;
		TextView commentTime;
		TextView commentContent;
		RatingBar commentScore;
		RelativeLayout commentLayoutItem;
		RelativeLayout commentContentRecordLayout;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.comments_list_text_item, parent,false);
			holder = new ViewHolder();
			holder.commentLayoutItem = (RelativeLayout)convertView.findViewById(R.id.comments_item_layout);
			holder.playerName = (TextView)convertView.findViewById(R.id.comment_name);
			holder.commentTime =  (TextView)convertView.findViewById(R.id.comments_time);
			holder.commentContent = (TextView)convertView.findViewById(R.id.comments_content);
			holder.commentContentRecordLayout = (RelativeLayout)convertView.findViewById(R.id.comments_record_layout);
			holder.commentScore = (RatingBar)convertView.findViewById(R.id.score_ratingBar);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		final CommentItem commentItem = mList.get(position);
		if(commentItem != null) {
			holder.playerName.setText(commentItem.getName());
			holder.commentTime.setText(commentItem.getDate());
			holder.commentScore.setRating(commentItem.getScore());
			holder.commentScore.setContentDescription(mContext.getString(R.string.comments_score_desc,Util.getRatingScoreDescStr(mContext,commentItem.getScore().floatValue())));
			
			// The data is trimmed before the checks below, so whitespace-only data, an empty
			// string and the literal text null all count as no voice.
			final String voice = commentItem.getVoice() != null ? commentItem.getVoice().trim() : null;
			// The file name comes from the current time and a count, so every call to getView gives
			// the item a new path.
			final String fileName = makeVoiceName();
			final String voiceFilePath = Environment.getExternalStorageDirectory() + FusionCode.COMMENT_RECORD_DIR_DOWNLOAD_PATH_SD + "/" + fileName;
			// The path changes on each bind, so a row bound again after scrolling decodes its clip
			// again into a new file on its next tap.
			commentItem.setVoiceRecordFilePath(voiceFilePath);
			if(voice != null && !voice.equals("") && !voice.equals("null")) {
				holder.commentContentRecordLayout.setVisibility(View.VISIBLE);
				holder.commentContent.setText("");
				holder.commentContentRecordLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Decode the base64 voice data to a file on first play
						File f = new File(voiceFilePath);
						if(f.exists()) {
							playCommentsRecord(voiceFilePath);
						} else {
							try {
								Util.decoderBase64File(voice, voiceFilePath);
								playCommentsRecord(voiceFilePath);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
				    }
				});
			} else {
				// A recycled row may have had the voice layout shown, so it is hidden here and the
				// text is restored.
				holder.commentContentRecordLayout.setVisibility(View.GONE);
				holder.commentContent.setText(commentItem.getText());
			}
		}
		return convertView;
	}
	
	private void playCommentsRecord(String wavPath) {
		try {
			if(mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			// reset puts the player back in its idle state, which setDataSource requires. On any
			// failure the stack trace is printed and nothing plays.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(wavPath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * Stops only a clip that is playing. The player is kept, and playCommentsRecord resets it
	 * before the next clip.
	 */
	public void stop() {
		try {
			if(mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String makeVoiceName() {
		// The static counter is shared by all adapters and post-incremented, so two names made in
		// one millisecond end in _0 and _1.
		return System.currentTimeMillis() + "_" + sVoiceNames++;
	}
}
