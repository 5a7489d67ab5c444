/*
 * Runs a screen whose enable and disable buttons pass a mode string to UsbFirewall.setMode and
 * show the result on a status card. A click reads the night-mode bits to pick its colors. If the
 * Shizuku binder answers and permission is granted, it writes "true" or "false" under key "i" in
 * the "save" preferences, animates the card and passes "charging" or "mtp". Without permission it
 * requests it and polls on the shared _timer, then does the same work on the UI thread once the
 * grant is seen. At creation a theme method paints the screen and rebuilds the card from the saved
 * value and the live Shizuku state; onDestroy cancels the timer.
 */
package com.melneno.shizuisolation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowInsetsController;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

import rikka.shizuku.Shizuku;

public class MainActivity extends AppCompatActivity {

	/**
	 * A single Timer, and so a single background thread, shared by every polling task these
	 * buttons schedule for the life of the activity. It is cancelled in onDestroy.
	 */
	private Timer _timer = new Timer();
	/**
	 * Assigned in onCreate before anything else runs. Every view this activity changes is reached
	 * through it, so no method that touches views may run before onCreate has set it.
	 */
	private MainBinding binding;

	/**
	 * Opened in initialize. Key "i" is written as "true" by an enable that passed the Shizuku
	 * checks and as "false" by such a disable. Both theme methods read it back with default "", so
	 * a first launch with no key shows the inactive card.
	 */
	private SharedPreferences save;
	/**
	 * Holds the most recently scheduled polling task. Each click that takes the no-permission path
	 * cancels it and replaces it.
	 */
	private TimerTask pollTask;

	public boolean isCheck = false;
	/**
	 * Shared by every click on the developer button. Each click sets its action and data again
	 * before starting it, so repeated clicks open the same link.
	 */
	private Intent intent = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflating first yields the root view that setContentView puts on screen, so binding
		// refers to the very views the user sees.
		binding = MainBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		// initialize must run before initializeLogic. The theme methods called from
		// initializeLogic read save, which initialize opens; in the reverse order they would
		// dereference a null field.
		initialize(savedInstanceState);
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {
		// MODE_PRIVATE keeps the file readable only by this app. Both click handlers and both
		// theme methods use this one instance.
		save = getSharedPreferences("save", Activity.MODE_PRIVATE);

		// Setting even an empty listener makes linear5 clickable, so taps on it are handled there
		// and not passed to its parent.
		binding.linear5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {

			}
		});

		binding.mainDevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				 // ACTION_VIEW with an https URI lets the system choose an installed app that can
				 // show web pages.
				 intent.setAction(Intent.ACTION_VIEW);
				 intent.setData(Uri.parse("https://developer.example/"));
				 startActivity(intent);
			}
		});

		binding.mainEnableButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// UI_MODE_NIGHT_MASK keeps only the night bits, giving NIGHT_NO, NIGHT_YES or
				// NIGHT_UNDEFINED. Example: uiMode 0x21 (normal type, night yes) & 0x30 = 0x20,
				// which is NIGHT_YES and selects the dark colors below. UNDEFINED falls to the
				// last branch, which uses the light colors.
				int mode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
				if (mode == Configuration.UI_MODE_NIGHT_NO) {
					// This test splits three cases. A silent binder makes it true, and the inner
					// check then shows the not-running message. A binder that answers with
					// permission granted applies the change at once. A binder that answers without
					// permission is the only case that reaches the request-and-poll branch.
					// pingBinder is called again on the next line, so the binder state is read
					// twice.
					if (!Shizuku.pingBinder() || Shizuku.checkSelfPermission() ==PackageManager.PERMISSION_GRANTED) {
						if (Shizuku.pingBinder()) {
							// commit writes synchronously, so "true" is stored before the card
							// changes or setMode is called. The theme methods use it to restore
							// the active card the next time the activity is created.
							save.edit().putString("i", "true").commit();
							android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
							// mutate gives this drawable its own state, so the color and radius
							// set next do not change other views that load normal_shape. The cast
							// needs normal_shape to inflate as a GradientDrawable.
							android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) originalDrawable.mutate();
							// 300 dp in pixels: at density 2.75 this is 825 px. GradientDrawable
							// draws no radius larger than half the view's shorter side, so the
							// card gets fully rounded ends.
							float radius = 300 * getResources().getDisplayMetrics().density;
							modifierDrawable.setCornerRadius(radius);
							// Light active pair: fill 0xFFCEE8DB with icon tint 0xFF124637.
							// _themeLight uses the same values for an active card, so a recreated
							// screen matches what this click produced.
							modifierDrawable.setColor(0xFFCEE8DB);
							binding.mainServiceLayout.setBackground(modifierDrawable);
							// Clearing the color filter lets the tint list set next decide the
							// icon color, because a filter on the drawable would override the
							// tint.
							binding.mainServiceImage.setColorFilter(null);
							androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFF124637));
							// The icon fades out over 120 ms. The check icon is swapped in only in
							// the end action, while the view is invisible, and then fades in over
							// 180 ms, about 300 ms in all.
							binding.mainServiceImage.animate().alpha(0f).setDuration(120).withEndAction(() -> {
								binding.mainServiceImage.setImageResource(R.drawable.icon_check_round);
								binding.mainServiceImage.animate().alpha(1f).setDuration(180).start();
							}).start();
							// The text drops 30 px while fading out over 200 ms. The end action
							// sets the new text, moves it 30 px above its place and slides it back
							// down while fading in, about 400 ms in all. Translation is in pixels,
							// so the distance looks smaller on denser screens.
							binding.mainServiceText.animate()
							.translationY(30)
							.alpha(0f)
							.setDuration(200)
							.withEndAction(new Runnable() {
								@Override
								public void run() {
									binding.mainServiceText.setText("Secure Power Mode is now active.");
									binding.mainServiceText.setTranslationY(-30);
									binding.mainServiceText.animate()
									.translationY(0)
									.alpha(1f)
									.setDuration(200)
									.start();
								}
							})
							.start();
							// The animations above have only been started and finish later on the
							// UI thread, so setMode is called right away, before the card has
							// finished changing.
							com.melneno.shizuisolation.UsbFirewall.setMode(MainActivity.this, "charging");
							
						} else {
							// The Shizuku binder does not answer, so the permission can't be
							// asked. Nothing is saved and the mode is left unchanged.
							SketchwareUtil.showMessage(getApplicationContext(), "Shizuku is not running");
						}
					} else {
						// Permission was not granted at the first check. It is read again here, so
						// a grant that arrived in between skips the request. No result listener
						// reads the request code 1000, so the grant is noticed only by the poll
						// below.
						if (Shizuku.checkSelfPermission() != PackageManager.PERMISSION_GRANTED) {
							Shizuku.requestPermission(1000);
						}
						// Runs when Shizuku permission is not yet granted. No permission result
						// listener is registered, so this task polls the permission every 500 ms.
						// When it sees the grant, it applies the same save, UI and setMode steps
						// as the direct path and then cancels itself. Until then it keeps polling,
						// also while the Shizuku binder does not answer.
						if (pollTask != null) pollTask.cancel();
						// run executes on the Timer thread. It only posts a Runnable, so the
						// Shizuku calls, the preference write and every view change happen on the
						// UI thread, which is also where pollTask is assigned and read.
						pollTask = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Both checks must pass; until then a tick does nothing
										// and the next one tries again. Example: with ticks at 0,
										// 500, 1000 and 1500 ms after the click, a grant made 1200
										// ms after the click is seen on the 1500 ms tick.
										if (Shizuku.pingBinder() && Shizuku.checkSelfPermission() ==PackageManager.PERMISSION_GRANTED) {
											save.edit().putString("i", "true").commit();
											android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
											android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) originalDrawable.mutate();
											float radius = 300 * getResources().getDisplayMetrics().density;
											modifierDrawable.setCornerRadius(radius);
											modifierDrawable.setColor(0xFFCEE8DB);
											binding.mainServiceLayout.setBackground(modifierDrawable);
											binding.mainServiceImage.setColorFilter(null);
											androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFF124637));
											binding.mainServiceImage.animate().alpha(0f).setDuration(120).withEndAction(() -> {
												binding.mainServiceImage.setImageResource(R.drawable.icon_check_round);
												binding.mainServiceImage.animate().alpha(1f).setDuration(180).start();
											}).start();
											binding.mainServiceText.animate()
											.translationY(30)
											.alpha(0f)
											.setDuration(200)
											.withEndAction(new Runnable() {
												@Override
												public void run() {
													binding.mainServiceText.setText("Secure Power Mode is now active.");
													binding.mainServiceText.setTranslationY(-30);
													binding.mainServiceText.animate()
													.translationY(0)
													.alpha(1f)
													.setDuration(200)
													.start();
												}
											})
											.start();
											// Same call as the direct path, made from inside the
											// poll once the grant is seen, after the save and the
											// animations have been started.
											com.melneno.shizuisolation.UsbFirewall.setMode(MainActivity.this, "charging");
											// Cancels the task held in the pollTask field when this
											// line runs, so the poll stops after one successful
											// switch. The Timer thread in _timer stays alive and
											// can take the next task.
											pollTask.cancel();
										}
									}
								});
							}
						};
						// The first check runs with no delay, then every 500 ms. With a fixed rate,
						// runs missed while the Timer thread is busy are executed back to back to
						// catch up.
						_timer.scheduleAtFixedRate(pollTask, 0, 500);
					}
					
				} else {
					// Dark branch: same steps as the light one, with the dark active pair of fill
					// 0xFF00513C and tint 0xFFA6F2D2, which matches what _themeDark shows for an
					// active card.
					if (mode == Configuration.UI_MODE_NIGHT_YES) {
						if (!Shizuku.pingBinder() || Shizuku.checkSelfPermission() ==PackageManager.PERMISSION_GRANTED) {
							if (Shizuku.pingBinder()) {
								save.edit().putString("i", "true").commit();
								android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
								android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) originalDrawable.mutate();
								float radius = 300 * getResources().getDisplayMetrics().density;
								modifierDrawable.setCornerRadius(radius);
								modifierDrawable.setColor(0xFF00513C);
								binding.mainServiceLayout.setBackground(modifierDrawable);
								binding.mainServiceImage.setColorFilter(null);
								androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFFA6F2D2));
								binding.mainServiceImage.animate().alpha(0f).setDuration(120).withEndAction(() -> {
									binding.mainServiceImage.setImageResource(R.drawable.icon_check_round);
									binding.mainServiceImage.animate().alpha(1f).setDuration(180).start();
								}).start();
								binding.mainServiceText.animate()
								.translationY(30)
								.alpha(0f)
								.setDuration(200)
								.withEndAction(new Runnable() {
									@Override
									public void run() {
										binding.mainServiceText.setText("Secure Power Mode is now active.");
										binding.mainServiceText.setTranslationY(-30);
										binding.mainServiceText.animate()
										.translationY(0)
										.alpha(1f)
										.setDuration(200)
										.start();
									}
								})
								.start();
								// The mode string depends only on the button, not on the theme
								// branch, so every enable path passes "charging".
								com.melneno.shizuisolation.UsbFirewall.setMode(MainActivity.this, "charging");
								
							} else {
								SketchwareUtil.showMessage(getApplicationContext(), "Shizuku is not running");
							}
						} else {
							if (Shizuku.checkSelfPermission() != PackageManager.PERMISSION_GRANTED) {
								Shizuku.requestPermission(1000);
							}
							if (pollTask != null) pollTask.cancel();
							pollTask = new TimerTask() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Same grant test as in the light poll; only the
											// colors applied below differ.
											if (Shizuku.pingBinder() && Shizuku.checkSelfPermission() ==PackageManager.PERMISSION_GRANTED) {
												save.edit().putString("i", "true").commit();
												android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
												android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) originalDrawable.mutate();
												float radius = 300 * getResources().getDisplayMetrics().density;
												modifierDrawable.setCornerRadius(radius);
												modifierDrawable.setColor(0xFF00513C);
												binding.mainServiceLayout.setBackground(modifierDrawable);
												binding.mainServiceImage.setColorFilter(null);
												androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFFA6F2D2));
												binding.mainServiceImage.animate().alpha(0f).setDuration(120).withEndAction(() -> {
													binding.mainServiceImage.setImageResource(R.drawable.icon_check_round);
													binding.mainServiceImage.animate().alpha(1f).setDuration(180).start();
												}).start();
												binding.mainServiceText.animate()
												.translationY(30)
												.alpha(0f)
												.setDuration(200)
												.withEndAction(new Runnable() {
													@Override
													public void run() {
														binding.mainServiceText.setText("Secure Power Mode is now active.");
														binding.mainServiceText.setTranslationY(-30);
														binding.mainServiceText.animate()
														.translationY(0)
														.alpha(1f)
														.setDuration(200)
														.start();
													}
												})
												.start();
												com.melneno.shizuisolation.UsbFirewall.setMode(MainActivity.this, "charging");
												pollTask.cancel();
											}
										}
									});
								}
							};
							// Same 500 ms fixed-rate schedule on the shared _timer. The task
							// replaces any earlier one in pollTask, so only this poll keeps
							// running.
							_timer.scheduleAtFixedRate(pollTask, 0, 500);
						}
						
					} else {
						// Night mode undefined: the light colors are used, which matches
						// initializeLogic, since it also picks _themeLight when the night bits are
						// neither NO nor YES.
						if (!Shizuku.pingBinder() || Shizuku.checkSelfPermission() ==PackageManager.PERMISSION_GRANTED) {
							if (Shizuku.pingBinder()) {
								save.edit().putString("i", "true").commit();
								android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
								android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) originalDrawable.mutate();
								float radius = 300 * getResources().getDisplayMetrics().density;
								modifierDrawable.setCornerRadius(radius);
								modifierDrawable.setColor(0xFFCEE8DB);
								binding.mainServiceLayout.setBackground(modifierDrawable);
								binding.mainServiceImage.setColorFilter(null);
								androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFF124637));
								binding.mainServiceImage.animate().alpha(0f).setDuration(120).withEndAction(() -> {
									binding.mainServiceImage.setImageResource(R.drawable.icon_check_round);
									binding.mainServiceImage.animate().alpha(1f).setDuration(180).start();
								}).start();
								binding.mainServiceText.animate()
								.translationY(30)
								.alpha(0f)
								.setDuration(200)
								.withEndAction(new Runnable() {
									@Override
									public void run() {
										binding.mainServiceText.setText("Secure Power Mode is now active.");
										binding.mainServiceText.setTranslationY(-30);
										binding.mainServiceText.animate()
										.translationY(0)
										.alpha(1f)
										.setDuration(200)
										.start();
									}
								})
								.start();
								// Reached only after the undefined-mode branch has passed the same
								// binder and permission checks as the other two.
								com.melneno.shizuisolation.UsbFirewall.setMode(MainActivity.this, "charging");
								
							} else {
								SketchwareUtil.showMessage(getApplicationContext(), "Shizuku is not running");
							}
						} else {
							if (Shizuku.checkSelfPermission() != PackageManager.PERMISSION_GRANTED) {
								Shizuku.requestPermission(1000);
							}
							if (pollTask != null) pollTask.cancel();
							pollTask = new TimerTask() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (Shizuku.pingBinder() && Shizuku.checkSelfPermission() ==PackageManager.PERMISSION_GRANTED) {
												save.edit().putString("i", "true").commit();
												android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
												android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) originalDrawable.mutate();
												float radius = 300 * getResources().getDisplayMetrics().density;
												modifierDrawable.setCornerRadius(radius);
												modifierDrawable.setColor(0xFFCEE8DB);
												binding.mainServiceLayout.setBackground(modifierDrawable);
												binding.mainServiceImage.setColorFilter(null);
												androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFF124637));
												binding.mainServiceImage.animate().alpha(0f).setDuration(120).withEndAction(() -> {
													binding.mainServiceImage.setImageResource(R.drawable.icon_check_round);
													binding.mainServiceImage.animate().alpha(1f).setDuration(180).start();
												}).start();
												binding.mainServiceText.animate()
												.translationY(30)
												.alpha(0f)
												.setDuration(200)
												.withEndAction(new Runnable() {
													@Override
													public void run() {
														binding.mainServiceText.setText("Secure Power Mode is now active.");
														binding.mainServiceText.setTranslationY(-30);
														binding.mainServiceText.animate()
														.translationY(0)
														.alpha(1f)
														.setDuration(200)
														.start();
													}
												})
												.start();
												com.melneno.shizuisolation.UsbFirewall.setMode(MainActivity.this, "charging");
												pollTask.cancel();
											}
										}
									});
								}
							};
							_timer.scheduleAtFixedRate(pollTask, 0, 500);
						}
						
					}
				}
			}
		});

		// Mirrors the enable handler: the same three night-mode branches and Shizuku checks, but
		// it saves "false", shows the close icon and the "Ready to enable" text, and passes "mtp"
		// to setMode.
		binding.mainDisableButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				int mode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
				if (mode == Configuration.UI_MODE_NIGHT_NO) {
					if (!Shizuku.pingBinder() || Shizuku.checkSelfPermission() ==PackageManager.PERMISSION_GRANTED) {
						if (Shizuku.pingBinder()) {
							// The theme methods treat "false" like any value other than "true".
							// After a disable, the restored card is the inactive one, drawn with
							// no Shizuku check and no message.
							save.edit().putString("i", "false").commit();
							android.graphics.drawable.Drawable originalDrawable2 = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
							android.graphics.drawable.GradientDrawable modifierDrawable2 = (android.graphics.drawable.GradientDrawable) originalDrawable2.mutate();
							float radius2 = 300 * getResources().getDisplayMetrics().density;
							modifierDrawable2.setCornerRadius(radius2);
							// Light inactive pair: fill 0xFFF9DFDE with tint 0xFF8E1E1A, the
							// values _themeLight uses for an inactive card.
							modifierDrawable2.setColor(0xFFF9DFDE);
							binding.mainServiceLayout.setBackground(modifierDrawable2);
							binding.mainServiceImage.setColorFilter(null);
							androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFF8E1E1A));
							binding.mainServiceImage.animate().alpha(0f).setDuration(120).withEndAction(() -> {
								binding.mainServiceImage.setImageResource(R.drawable.icon_close_round);
								binding.mainServiceImage.animate().alpha(1f).setDuration(180).start();
							}).start();
							// The motion is the reverse of the enable animation. The old text
							// rises 30 px as it fades, and the new text comes up from 30 px below.
							binding.mainServiceText.animate()
							.translationY(-30)
							.alpha(0f)
							.setDuration(200)
							.withEndAction(new Runnable() {
								@Override
								public void run() {
									binding.mainServiceText.setText("Ready to enable Secure Power Mode?");
									binding.mainServiceText.setTranslationY(30);
									binding.mainServiceText.animate()
									.translationY(0)
									.alpha(1f)
									.setDuration(200)
									.start();
								}
							})
							.start();
							// "mtp" is the string the disable paths pass where the enable paths
							// pass "charging".
							com.melneno.shizuisolation.UsbFirewall.setMode(MainActivity.this, "mtp");
							
						} else {
							// A silent binder leaves the saved value and the mode as they were;
							// the message is the only effect.
							SketchwareUtil.showMessage(getApplicationContext(), "Shizuku is not running");
						}
					} else {
						if (Shizuku.checkSelfPermission() != PackageManager.PERMISSION_GRANTED) {
							Shizuku.requestPermission(1000);
						}
						// pollTask holds a single task, so tapping disable while an enable poll is
						// still waiting cancels that enable poll. The most recent no-permission
						// click decides what is applied when the grant arrives.
						if (pollTask != null) pollTask.cancel();
						pollTask = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (Shizuku.pingBinder() && Shizuku.checkSelfPermission() ==PackageManager.PERMISSION_GRANTED) {
											// The poll writes "false" with commit on the UI
											// thread, just as the direct path does.
											save.edit().putString("i", "false").commit();
											android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
											android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) originalDrawable.mutate();
											float radius = 300 * getResources().getDisplayMetrics().density;
											modifierDrawable.setCornerRadius(radius);
											modifierDrawable.setColor(0xFFF9DFDE);
											binding.mainServiceLayout.setBackground(modifierDrawable);
											binding.mainServiceImage.setColorFilter(null);
											androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFF8E1E1A));
											binding.mainServiceImage.animate().alpha(0f).setDuration(120).withEndAction(() -> {
												binding.mainServiceImage.setImageResource(R.drawable.icon_close_round);
												binding.mainServiceImage.animate().alpha(1f).setDuration(180).start();
											}).start();
											binding.mainServiceText.animate()
											.translationY(-30)
											.alpha(0f)
											.setDuration(200)
											.withEndAction(new Runnable() {
												@Override
												public void run() {
													binding.mainServiceText.setText("Ready to enable Secure Power Mode?");
													binding.mainServiceText.setTranslationY(30);
													binding.mainServiceText.animate()
													.translationY(0)
													.alpha(1f)
													.setDuration(200)
													.start();
												}
											})
											.start();
											com.melneno.shizuisolation.UsbFirewall.setMode(MainActivity.this, "mtp");
											pollTask.cancel();
										}
									}
								});
							}
						};
						_timer.scheduleAtFixedRate(pollTask, 0, 500);
					}
					
				} else {
					// The dark disable colors are the light inactive pair swapped: fill 0xFF8E1E1A
					// with tint 0xFFF9DFDE, as _themeDark shows for an inactive card.
					if (mode == Configuration.UI_MODE_NIGHT_YES) {
						if (!Shizuku.pingBinder() || Shizuku.checkSelfPermission() ==PackageManager.PERMISSION_GRANTED) {
							if (Shizuku.pingBinder()) {
								save.edit().putString("i", "false").commit();
								android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
								android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) originalDrawable.mutate();
								float radius = 300 * getResources().getDisplayMetrics().density;
								modifierDrawable.setCornerRadius(radius);
								modifierDrawable.setColor(0xFF8E1E1A);
								binding.mainServiceLayout.setBackground(modifierDrawable);
								binding.mainServiceImage.setColorFilter(null);
								androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFFF9DFDE));
								binding.mainServiceImage.animate().alpha(0f).setDuration(120).withEndAction(() -> {
									binding.mainServiceImage.setImageResource(R.drawable.icon_close_round);
									binding.mainServiceImage.animate().alpha(1f).setDuration(180).start();
								}).start();
								binding.mainServiceText.animate()
								.translationY(-30)
								.alpha(0f)
								.setDuration(200)
								.withEndAction(new Runnable() {
									@Override
									public void run() {
										binding.mainServiceText.setText("Ready to enable Secure Power Mode?");
										binding.mainServiceText.setTranslationY(30);
										binding.mainServiceText.animate()
										.translationY(0)
										.alpha(1f)
										.setDuration(200)
										.start();
									}
								})
								.start();
								com.melneno.shizuisolation.UsbFirewall.setMode(MainActivity.this, "mtp");
								
							} else {
								SketchwareUtil.showMessage(getApplicationContext(), "Shizuku is not running");
							}
						} else {
							if (Shizuku.checkSelfPermission() != PackageManager.PERMISSION_GRANTED) {
								Shizuku.requestPermission(1000);
							}
							if (pollTask != null) pollTask.cancel();
							pollTask = new TimerTask() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (Shizuku.pingBinder() && Shizuku.checkSelfPermission() ==PackageManager.PERMISSION_GRANTED) {
												// Stored before the mode call, so the theme methods
												// see "false" even if the activity is recreated
												// while the animation runs.
												save.edit().putString("i", "false").commit();
												android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
												android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) originalDrawable.mutate();
												float radius = 300 * getResources().getDisplayMetrics().density;
												modifierDrawable.setCornerRadius(radius);
												modifierDrawable.setColor(0xFF8E1E1A);
												binding.mainServiceLayout.setBackground(modifierDrawable);
												binding.mainServiceImage.setColorFilter(null);
												androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFFF9DFDE));
												binding.mainServiceImage.animate().alpha(0f).setDuration(120).withEndAction(() -> {
													binding.mainServiceImage.setImageResource(R.drawable.icon_close_round);
													binding.mainServiceImage.animate().alpha(1f).setDuration(180).start();
												}).start();
												binding.mainServiceText.animate()
												.translationY(-30)
												.alpha(0f)
												.setDuration(200)
												.withEndAction(new Runnable() {
													@Override
													public void run() {
														binding.mainServiceText.setText("Ready to enable Secure Power Mode?");
														binding.mainServiceText.setTranslationY(30);
														binding.mainServiceText.animate()
														.translationY(0)
														.alpha(1f)
														.setDuration(200)
														.start();
													}
												})
												.start();
												com.melneno.shizuisolation.UsbFirewall.setMode(MainActivity.this, "mtp");
												pollTask.cancel();
											}
										}
									});
								}
							};
							_timer.scheduleAtFixedRate(pollTask, 0, 500);
						}
						
					} else {
						// Undefined night mode again takes the light inactive colors, consistent
						// with the enable handler's last branch.
						if (!Shizuku.pingBinder() || Shizuku.checkSelfPermission() ==PackageManager.PERMISSION_GRANTED) {
							if (Shizuku.pingBinder()) {
								save.edit().putString("i", "false").commit();
								android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
								android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) originalDrawable.mutate();
								float radius = 300 * getResources().getDisplayMetrics().density;
								modifierDrawable.setCornerRadius(radius);
								modifierDrawable.setColor(0xFFF9DFDE);
								binding.mainServiceLayout.setBackground(modifierDrawable);
								binding.mainServiceImage.setColorFilter(null);
								androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFF8E1E1A));
								binding.mainServiceImage.animate().alpha(0f).setDuration(120).withEndAction(() -> {
									binding.mainServiceImage.setImageResource(R.drawable.icon_close_round);
									binding.mainServiceImage.animate().alpha(1f).setDuration(180).start();
								}).start();
								binding.mainServiceText.animate()
								.translationY(-30)
								.alpha(0f)
								.setDuration(200)
								.withEndAction(new Runnable() {
									@Override
									public void run() {
										binding.mainServiceText.setText("Ready to enable Secure Power Mode?");
										binding.mainServiceText.setTranslationY(30);
										binding.mainServiceText.animate()
										.translationY(0)
										.alpha(1f)
										.setDuration(200)
										.start();
									}
								})
								.start();
								com.melneno.shizuisolation.UsbFirewall.setMode(MainActivity.this, "mtp");
								
							} else {
								SketchwareUtil.showMessage(getApplicationContext(), "Shizuku is not running");
							}
						} else {
							if (Shizuku.checkSelfPermission() != PackageManager.PERMISSION_GRANTED) {
								Shizuku.requestPermission(1000);
							}
							if (pollTask != null) pollTask.cancel();
							pollTask = new TimerTask() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The grant test is the same for all six polls; the
											// saved value, colors and mode string are what differ.
											if (Shizuku.pingBinder() && Shizuku.checkSelfPermission() ==PackageManager.PERMISSION_GRANTED) {
												save.edit().putString("i", "false").commit();
												android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
												android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) originalDrawable.mutate();
												float radius = 300 * getResources().getDisplayMetrics().density;
												modifierDrawable.setCornerRadius(radius);
												modifierDrawable.setColor(0xFFF9DFDE);
												binding.mainServiceLayout.setBackground(modifierDrawable);
												binding.mainServiceImage.setColorFilter(null);
												androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFF8E1E1A));
												binding.mainServiceImage.animate().alpha(0f).setDuration(120).withEndAction(() -> {
													binding.mainServiceImage.setImageResource(R.drawable.icon_close_round);
													binding.mainServiceImage.animate().alpha(1f).setDuration(180).start();
												}).start();
												binding.mainServiceText.animate()
												.translationY(-30)
												.alpha(0f)
												.setDuration(200)
												.withEndAction(new Runnable() {
													@Override
													public void run() {
														binding.mainServiceText.setText("Ready to enable Secure Power Mode?");
														binding.mainServiceText.setTranslationY(30);
														binding.mainServiceText.animate()
														.translationY(0)
														.alpha(1f)
														.setDuration(200)
														.start();
													}
												})
												.start();
												com.melneno.shizuisolation.UsbFirewall.setMode(MainActivity.this, "mtp");
												pollTask.cancel();
											}
										}
									});
								}
							};
							_timer.scheduleAtFixedRate(pollTask, 0, 500);
						}
						
					}
				}
			}
		});
	}

	/**
	 * Runs once from onCreate, after initialize. It sets the fonts, picks one theme method by
	 * night mode, then asks for the battery-optimization exemption if the app does not have it
	 * yet.
	 */
	private void initializeLogic() {
		// For the regular and medium font files, TextView adds synthetic bolding on top of the
		// loaded face.
		binding.mainEnableText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto_medium.ttf"), Typeface.BOLD);
		binding.mainDisableText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto_medium.ttf"), Typeface.BOLD);
		binding.mainTitleText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto_medium.ttf"), Typeface.BOLD);
		// The status text loads the bold font file, while the buttons and title use the medium
		// one, all with the BOLD style flag.
		binding.mainServiceText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto_bold.ttf"), Typeface.BOLD);
		binding.devText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto_regular.ttf"), Typeface.BOLD);
		binding.versionText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto_regular.ttf"), Typeface.BOLD);
		binding.mainDevText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto_regular.ttf"), Typeface.BOLD);
		binding.mainVersionText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto_regular.ttf"), Typeface.BOLD);
		// The night mode is read here only once per creation, so the screen colors follow the mode
		// at that moment. The click handlers read it again on every tap for their own colors.
		int mode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		if (mode == Configuration.UI_MODE_NIGHT_NO) {
			_themeLight();
		} else {
			if (mode == Configuration.UI_MODE_NIGHT_YES) {
				// NIGHT_YES is the only value that selects the dark theme; NIGHT_NO and
				// NIGHT_UNDEFINED both get _themeLight.
				_themeDark();
			} else {
				_themeLight();
			}
		}
		// The check runs on every onCreate, so each new instance of this activity opens the system
		// request screen again until the app is exempt. Once exempt, nothing is shown.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
			Intent batteryOptimizationIntent = new Intent();
			batteryOptimizationIntent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
			// The request screen expects a package: URI that names this app.
			batteryOptimizationIntent.setData(android.net.Uri.parse("package:" + getPackageName()));
			startActivity(batteryOptimizationIntent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Cancelling the Timer drops every waiting poll and ends its thread, so no poll is
		// scheduled to run again for this activity. A cancelled Timer takes no new tasks, and no
		// click is handled after this point.
		_timer.cancel();
		super.onDestroy();
	}

	/**
	 * Paints the light theme once at creation. It sets the window bars and background, rebuilds
	 * the status card without animation from key "i" and the live Shizuku state, then styles the
	 * enable, disable, developer and version controls.
	 */
	public void _themeLight() {
		getWindow().setStatusBarColor(0xFFF5FBF6);
		// getInsetsController exists from API 30 (R). Below that, only the bar color is set and
		// the icon appearance is left as it was.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			// setSystemBarsAppearance changes only the bits named in its second argument. Passing
			// the flag as both arguments turns on dark status icons for a light bar, and passing 0
			// turns them off. The luminance test on the bar color picks between the two.
			if (androidx.core.graphics.ColorUtils.calculateLuminance(0xFFF5FBF6) > 0.5) {
				getWindow().getInsetsController().setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
			} else {
				getWindow().getInsetsController().setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
			}
		}
		// The page background uses the same color as both system bars, so the bars blend into it.
		binding.mainBackgroundLayout.setBackgroundColor(0xFFF5FBF6);
		// Same handling for the navigation bar. It uses its own flag, so the status bar setting
		// above is kept.
		getWindow().setNavigationBarColor(0xFFF5FBF6);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			if (androidx.core.graphics.ColorUtils.calculateLuminance(0xFFF5FBF6) > 0.5) {
				getWindow().getInsetsController().setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
			} else {
				getWindow().getInsetsController().setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
			}
		}
		// Title color 0xFF1B6B52 is also the fill of the enable and disable buttons below.
		binding.mainTitleText.setTextColor(0xFF1B6B52);
		binding.mainLine1.setBackgroundColor(0xFFE3EAE5);
		// The card is rebuilt by cases. "true" with the binder answering and permission granted
		// shows the active card. "true" with permission missing or the binder silent shows the
		// inactive card plus a message naming the cause. Any other value, a missing key included,
		// shows the inactive card with no message. The saved value is not changed here.
		if (save.getString("i", "").equals("true")) {
			if (Shizuku.pingBinder()) {
				if (Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
					android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
					android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) originalDrawable.mutate();
					float radius = 300 * getResources().getDisplayMetrics().density;
					modifierDrawable.setCornerRadius(radius);
					modifierDrawable.setColor(0xFFCEE8DB);
					binding.mainServiceLayout.setBackground(modifierDrawable);
					binding.mainServiceImage.setColorFilter(null);
					androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFF124637));
					// The icon and text are set directly, with no animation, because this is the
					// card's first drawing.
					binding.mainServiceImage.setImageResource(R.drawable.icon_check_round);
					binding.mainServiceText.setText("Secure Power Mode is now active.");
				} else {
					android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
					android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) originalDrawable.mutate();
					float radius = 300 * getResources().getDisplayMetrics().density;
					modifierDrawable.setCornerRadius(radius);
					// These colors equal the ones drawn for a saved "false", so a blocked "true"
					// differs on screen only by the message.
					modifierDrawable.setColor(0xFFF9DFDE);
					binding.mainServiceLayout.setBackground(modifierDrawable);
					binding.mainServiceImage.setColorFilter(null);
					androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFF8E1E1A));
					binding.mainServiceImage.setImageResource(R.drawable.icon_close_round);
					binding.mainServiceText.setText("Ready to enable Secure Power Mode?");
					// Only a message is shown. No permission request is made here, so the user is
					// asked only after tapping one of the two buttons.
					SketchwareUtil.showMessage(getApplicationContext(), "Please grant Shizuku permission");
				}
			} else {
				android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
				android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) originalDrawable.mutate();
				float radius = 300 * getResources().getDisplayMetrics().density;
				modifierDrawable.setCornerRadius(radius);
				modifierDrawable.setColor(0xFFF9DFDE);
				binding.mainServiceLayout.setBackground(modifierDrawable);
				binding.mainServiceImage.setColorFilter(null);
				androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFF8E1E1A));
				binding.mainServiceImage.setImageResource(R.drawable.icon_close_round);
				binding.mainServiceText.setText("Ready to enable Secure Power Mode?");
				// The saved "true" stays in place, so the next creation checks the binder again.
				SketchwareUtil.showMessage(getApplicationContext(), "Shizuku is not running");
			}
		} else {
			// On a first launch there is no key and getString returns "", so this test fails. The
			// else branch below draws the same inactive card, so a missing key and "false" look
			// alike.
			if (save.getString("i", "").equals("false")) {
				android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
				android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) originalDrawable.mutate();
				float radius = 300 * getResources().getDisplayMetrics().density;
				modifierDrawable.setCornerRadius(radius);
				modifierDrawable.setColor(0xFFF9DFDE);
				binding.mainServiceLayout.setBackground(modifierDrawable);
				binding.mainServiceImage.setColorFilter(null);
				androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFF8E1E1A));
				binding.mainServiceImage.setImageResource(R.drawable.icon_close_round);
				binding.mainServiceText.setText("Ready to enable Secure Power Mode?");
			} else {
				android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
				android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) originalDrawable.mutate();
				float radius = 300 * getResources().getDisplayMetrics().density;
				modifierDrawable.setCornerRadius(radius);
				modifierDrawable.setColor(0xFFF9DFDE);
				binding.mainServiceLayout.setBackground(modifierDrawable);
				binding.mainServiceImage.setColorFilter(null);
				androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFF8E1E1A));
				binding.mainServiceImage.setImageResource(R.drawable.icon_close_round);
				binding.mainServiceText.setText("Ready to enable Secure Power Mode?");
			}
		}
		// The status text color is set after the card, so it applies whichever text was chosen
		// above.
		binding.mainServiceText.setTextColor(0xFF4C6359);
		// ripple_shape must inflate as a RippleDrawable whose layer 0 is a GradientDrawable for
		// these casts to succeed. Mutating the ripple keeps its new colors and corners from
		// reaching other views that load ripple_shape.
		android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.ripple_shape);
		android.graphics.drawable.RippleDrawable rippleDrawable = (android.graphics.drawable.RippleDrawable) originalDrawable.mutate();
		android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) rippleDrawable.getDrawable(0);
		// getDrawable(0) returns null when layer 0 has no drawable. In that case the fill and
		// corners are left unchanged and only the ripple color below is set.
		if (modifierDrawable != null) {
			modifierDrawable.mutate();
			float density = getResources().getDisplayMetrics().density;
			modifierDrawable.setColor(0xFF1B6B52);
			float topLeft = 60 * density;
			float topRight = 10 * density;
			float bottomRight = 10 * density;
			float bottomLeft = 60 * density;
			// The array holds an x and a y radius per corner, clockwise from top-left. Example at
			// density 2.0: the left corners get 120 px and the right corners 20 px.
			modifierDrawable.setCornerRadii(new float[] {
				topLeft, topLeft,
				topRight, topRight,
				bottomRight, bottomRight,
				bottomLeft, bottomLeft
			});
		}
		// The ripple color is the touch-feedback color drawn over the 0xFF1B6B52 fill, not the
		// fill itself.
		rippleDrawable.setColor(android.content.res.ColorStateList.valueOf(0xFF2D7861));
		binding.mainEnableButton.setBackground(rippleDrawable);
		android.graphics.drawable.Drawable originalDrawable2 = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.ripple_shape);
		android.graphics.drawable.RippleDrawable rippleDrawable2 = (android.graphics.drawable.RippleDrawable) originalDrawable2.mutate();
		android.graphics.drawable.GradientDrawable modifierDrawable2 = (android.graphics.drawable.GradientDrawable) rippleDrawable2.getDrawable(0);
		if (modifierDrawable2 != null) {
			modifierDrawable2.mutate();
			float density = getResources().getDisplayMetrics().density;
			modifierDrawable2.setColor(0xFF1B6B52);
			float topLeft = 10 * density;
			float topRight = 60 * density;
			float bottomRight = 60 * density;
			float bottomLeft = 10 * density;
			// The disable button's corners mirror the enable button's: 10 dp on the left and 60 dp
			// on the right.
			modifierDrawable2.setCornerRadii(new float[] {
				topLeft, topLeft,
				topRight, topRight,
				bottomRight, bottomRight,
				bottomLeft, bottomLeft
			});
		}
		rippleDrawable2.setColor(android.content.res.ColorStateList.valueOf(0xFF2D7861));
		binding.mainDisableButton.setBackground(rippleDrawable2);
		// setOnClickListener in initialize already made these buttons clickable. Marking them
		// focusable as well lets them take keyboard focus.
		binding.mainEnableButton.setClickable(true);
		binding.mainEnableButton.setFocusable(true);
		binding.mainDisableButton.setClickable(true);
		binding.mainDisableButton.setFocusable(true);
		// Near-white text sits on the dark green button fill set above.
		binding.mainEnableText.setTextColor(0xFFFFFEFF);
		binding.mainDisableText.setTextColor(0xFFFFFEFF);
		// Developer button: 30 dp at the top corners and 10 dp at the bottom, on the pale fill
		// 0xFFE9EFEA with a slightly darker ripple.
		android.graphics.drawable.Drawable originalDrawable3 = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.ripple_shape);
		android.graphics.drawable.RippleDrawable rippleDrawable3 = (android.graphics.drawable.RippleDrawable) originalDrawable3.mutate();
		android.graphics.drawable.GradientDrawable modifierDrawable3 = (android.graphics.drawable.GradientDrawable) rippleDrawable3.getDrawable(0);
		if (modifierDrawable3 != null) {
			modifierDrawable3.mutate();
			float density = getResources().getDisplayMetrics().density;
			modifierDrawable3.setColor(0xFFE9EFEA);
			float topLeft = 30 * density;
			float topRight = 30 * density;
			float bottomRight = 10 * density;
			float bottomLeft = 10 * density;
			modifierDrawable3.setCornerRadii(new float[] {
				topLeft, topLeft,
				topRight, topRight,
				bottomRight, bottomRight,
				bottomLeft, bottomLeft
			});
		}
		rippleDrawable3.setColor(android.content.res.ColorStateList.valueOf(0xFFD6DCD8));
		binding.mainDevButton.setBackground(rippleDrawable3);
		// The version button gets a plain GradientDrawable with no ripple, and no click listener
		// is set on it in this activity, so its background does not change when pressed.
		android.graphics.drawable.Drawable originalDrawable4 = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
		android.graphics.drawable.GradientDrawable modifierDrawable4 = (android.graphics.drawable.GradientDrawable) originalDrawable4.mutate();
		float density4 = getResources().getDisplayMetrics().density;
		modifierDrawable4.setColor(0xFFE9EFEA);
		// The radii mirror the developer button's: 10 dp on top and 30 dp at the bottom. At
		// density 3.0 that is 30 px and 90 px.
		modifierDrawable4.setCornerRadii(new float[] {
			10 * density4, 10 * density4,
			10 * density4, 10 * density4,
			30 * density4, 30 * density4,
			30 * density4, 30 * density4
		});
		binding.mainVersionButton.setBackground(modifierDrawable4);
		binding.mainDevButton.setClickable(true);
		binding.mainDevButton.setFocusable(true);
		binding.mainDevText.setTextColor(0xFF171D1B);
		binding.mainVersionText.setTextColor(0xFF171D1B);
		android.graphics.drawable.Drawable originalDrawable5 = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
		android.graphics.drawable.GradientDrawable modifierDrawable5 = (android.graphics.drawable.GradientDrawable) originalDrawable5.mutate();
		// A 60 dp radius is capped at half the holder's shorter side, so the icon holder is drawn
		// as a circle or pill.
		modifierDrawable5.setCornerRadius(60 * getResources().getDisplayMetrics().density);
		modifierDrawable5.setColor(0xFFB3261E);
		binding.mainDevLayout.setBackground(modifierDrawable5);
		android.graphics.drawable.Drawable originalDrawable6 = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
		android.graphics.drawable.GradientDrawable modifierDrawable6 = (android.graphics.drawable.GradientDrawable) originalDrawable6.mutate();
		modifierDrawable6.setCornerRadius(60 * getResources().getDisplayMetrics().density);
		modifierDrawable6.setColor(0xFF3F6375);
		binding.mainVersionLayout.setBackground(modifierDrawable6);
		// As with the status icon, the filter is cleared so the near-white tint decides the icon
		// color.
		binding.mainDevImage.setColorFilter(null);
		androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainDevImage, android.content.res.ColorStateList.valueOf(0xFFFFFEFF));
		binding.mainVersionImage.setColorFilter(null);
		androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainVersionImage, android.content.res.ColorStateList.valueOf(0xFFFFFEFF));
		// Both caption texts share the muted color 0xFF414A45, set apart from the darker button
		// labels above.
		binding.devText.setTextColor(0xFF414A45);
		binding.versionText.setTextColor(0xFF414A45);
	}

	/**
	 * Same steps as _themeLight with dark colors. initializeLogic calls it only when the night
	 * bits are NIGHT_YES.
	 */
	public void _themeDark() {
		getWindow().setStatusBarColor(0xFF0F1513);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			// Same appearance logic as the light theme, tested this time on the dark bar color.
			if (androidx.core.graphics.ColorUtils.calculateLuminance(0xFF0F1513) > 0.5) {
				getWindow().getInsetsController().setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
			} else {
				getWindow().getInsetsController().setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
			}
		}
		binding.mainBackgroundLayout.setBackgroundColor(0xFF0F1513);
		getWindow().setNavigationBarColor(0xFF0F1513);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			if (androidx.core.graphics.ColorUtils.calculateLuminance(0xFF0F1513) > 0.5) {
				getWindow().getInsetsController().setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
			} else {
				getWindow().getInsetsController().setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
			}
		}
		// The title takes the same 0xFF8AD6B7 that fills the enable and disable buttons below.
		binding.mainTitleText.setTextColor(0xFF8AD6B7);
		binding.mainLine1.setBackgroundColor(0xFF212824);
		// Same rebuild rules as in _themeLight, using the dark active pair and the swapped
		// inactive pair.
		if (save.getString("i", "").equals("true")) {
			if (Shizuku.pingBinder()) {
				if (Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
					android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
					android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) originalDrawable.mutate();
					float radius = 300 * getResources().getDisplayMetrics().density;
					modifierDrawable.setCornerRadius(radius);
					modifierDrawable.setColor(0xFF00513C);
					binding.mainServiceLayout.setBackground(modifierDrawable);
					binding.mainServiceImage.setColorFilter(null);
					androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFFA6F2D2));
					binding.mainServiceImage.setImageResource(R.drawable.icon_check_round);
					binding.mainServiceText.setText("Secure Power Mode is now active.");
				} else {
					android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
					android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) originalDrawable.mutate();
					float radius = 300 * getResources().getDisplayMetrics().density;
					modifierDrawable.setCornerRadius(radius);
					modifierDrawable.setColor(0xFF8E1E1A);
					binding.mainServiceLayout.setBackground(modifierDrawable);
					binding.mainServiceImage.setColorFilter(null);
					androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFFF9DFDE));
					binding.mainServiceImage.setImageResource(R.drawable.icon_close_round);
					binding.mainServiceText.setText("Ready to enable Secure Power Mode?");
					// As in the light theme, only a message is shown. The saved "true" stays, so
					// the next creation checks again.
					SketchwareUtil.showMessage(getApplicationContext(), "Please grant Shizuku permission");
				}
			} else {
				android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
				android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) originalDrawable.mutate();
				float radius = 300 * getResources().getDisplayMetrics().density;
				modifierDrawable.setCornerRadius(radius);
				modifierDrawable.setColor(0xFF8E1E1A);
				binding.mainServiceLayout.setBackground(modifierDrawable);
				binding.mainServiceImage.setColorFilter(null);
				androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFFF9DFDE));
				binding.mainServiceImage.setImageResource(R.drawable.icon_close_round);
				binding.mainServiceText.setText("Ready to enable Secure Power Mode?");
				SketchwareUtil.showMessage(getApplicationContext(), "Shizuku is not running");
			}
		} else {
			if (save.getString("i", "").equals("false")) {
				android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
				android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) originalDrawable.mutate();
				float radius = 300 * getResources().getDisplayMetrics().density;
				modifierDrawable.setCornerRadius(radius);
				// Same inactive colors as the blocked "true" case above, so "false" and a missing
				// key look the same.
				modifierDrawable.setColor(0xFF8E1E1A);
				binding.mainServiceLayout.setBackground(modifierDrawable);
				binding.mainServiceImage.setColorFilter(null);
				androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFFF9DFDE));
				binding.mainServiceImage.setImageResource(R.drawable.icon_close_round);
				binding.mainServiceText.setText("Ready to enable Secure Power Mode?");
			} else {
				android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
				android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) originalDrawable.mutate();
				float radius = 300 * getResources().getDisplayMetrics().density;
				modifierDrawable.setCornerRadius(radius);
				modifierDrawable.setColor(0xFF8E1E1A);
				binding.mainServiceLayout.setBackground(modifierDrawable);
				binding.mainServiceImage.setColorFilter(null);
				androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainServiceImage, android.content.res.ColorStateList.valueOf(0xFFF9DFDE));
				binding.mainServiceImage.setImageResource(R.drawable.icon_close_round);
				binding.mainServiceText.setText("Ready to enable Secure Power Mode?");
			}
		}
		// The status text turns light for the dark card background.
		binding.mainServiceText.setTextColor(0xFFB3CCBF);
		android.graphics.drawable.Drawable originalDrawable = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.ripple_shape);
		android.graphics.drawable.RippleDrawable rippleDrawable = (android.graphics.drawable.RippleDrawable) originalDrawable.mutate();
		android.graphics.drawable.GradientDrawable modifierDrawable = (android.graphics.drawable.GradientDrawable) rippleDrawable.getDrawable(0);
		if (modifierDrawable != null) {
			modifierDrawable.mutate();
			float density = getResources().getDisplayMetrics().density;
			// The dark fill 0xFF8AD6B7 keeps the enable button's shape: 60 dp on the left and 10
			// dp on the right.
			modifierDrawable.setColor(0xFF8AD6B7);
			float topLeft = 60 * density;
			float topRight = 10 * density;
			float bottomRight = 10 * density;
			float bottomLeft = 60 * density;
			modifierDrawable.setCornerRadii(new float[] {
				topLeft, topLeft,
				topRight, topRight,
				bottomRight, bottomRight,
				bottomLeft, bottomLeft
			});
		}
		// Ripple feedback 0xFF7EC9AB is drawn over the 0xFF8AD6B7 fill.
		rippleDrawable.setColor(android.content.res.ColorStateList.valueOf(0xFF7EC9AB));
		binding.mainEnableButton.setBackground(rippleDrawable);
		android.graphics.drawable.Drawable originalDrawable2 = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.ripple_shape);
		android.graphics.drawable.RippleDrawable rippleDrawable2 = (android.graphics.drawable.RippleDrawable) originalDrawable2.mutate();
		android.graphics.drawable.GradientDrawable modifierDrawable2 = (android.graphics.drawable.GradientDrawable) rippleDrawable2.getDrawable(0);
		if (modifierDrawable2 != null) {
			modifierDrawable2.mutate();
			float density = getResources().getDisplayMetrics().density;
			modifierDrawable2.setColor(0xFF8AD6B7);
			float topLeft = 10 * density;
			float topRight = 60 * density;
			float bottomRight = 60 * density;
			float bottomLeft = 10 * density;
			modifierDrawable2.setCornerRadii(new float[] {
				topLeft, topLeft,
				topRight, topRight,
				bottomRight, bottomRight,
				bottomLeft, bottomLeft
			});
		}
		rippleDrawable2.setColor(android.content.res.ColorStateList.valueOf(0xFF7EC9AB));
		binding.mainDisableButton.setBackground(rippleDrawable2);
		binding.mainEnableButton.setClickable(true);
		binding.mainEnableButton.setFocusable(true);
		binding.mainDisableButton.setClickable(true);
		binding.mainDisableButton.setFocusable(true);
		// Button labels turn dark, 0xFF003828, to stand out against the light green fill chosen
		// above.
		binding.mainEnableText.setTextColor(0xFF003828);
		binding.mainDisableText.setTextColor(0xFF003828);
		android.graphics.drawable.Drawable originalDrawable3 = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.ripple_shape);
		android.graphics.drawable.RippleDrawable rippleDrawable3 = (android.graphics.drawable.RippleDrawable) originalDrawable3.mutate();
		android.graphics.drawable.GradientDrawable modifierDrawable3 = (android.graphics.drawable.GradientDrawable) rippleDrawable3.getDrawable(0);
		if (modifierDrawable3 != null) {
			modifierDrawable3.mutate();
			float density = getResources().getDisplayMetrics().density;
			// The developer button keeps its light-theme shape, 30 dp on top and 10 dp below, with
			// a dark fill.
			modifierDrawable3.setColor(0xFF1B211F);
			float topLeft = 30 * density;
			float topRight = 30 * density;
			float bottomRight = 10 * density;
			float bottomLeft = 10 * density;
			modifierDrawable3.setCornerRadii(new float[] {
				topLeft, topLeft,
				topRight, topRight,
				bottomRight, bottomRight,
				bottomLeft, bottomLeft
			});
		}
		rippleDrawable3.setColor(android.content.res.ColorStateList.valueOf(0xFF2A302C));
		// Only the colors differ from the light theme; the ripple is still taken from a freshly
		// mutated ripple_shape.
		binding.mainDevButton.setBackground(rippleDrawable3);
		android.graphics.drawable.Drawable originalDrawable4 = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
		android.graphics.drawable.GradientDrawable modifierDrawable4 = (android.graphics.drawable.GradientDrawable) originalDrawable4.mutate();
		float density4 = getResources().getDisplayMetrics().density;
		modifierDrawable4.setColor(0xFF1B211F);
		modifierDrawable4.setCornerRadii(new float[] {
			10 * density4, 10 * density4,
			10 * density4, 10 * density4,
			30 * density4, 30 * density4,
			30 * density4, 30 * density4
		});
		// Still a plain shape with no ripple, matching the light theme's version button.
		binding.mainVersionButton.setBackground(modifierDrawable4);
		binding.mainDevButton.setClickable(true);
		binding.mainDevButton.setFocusable(true);
		// Light text for the developer and version labels on their dark fills.
		binding.mainDevText.setTextColor(0xFFDEE4E0);
		binding.mainVersionText.setTextColor(0xFFDEE4E0);
		android.graphics.drawable.Drawable originalDrawable5 = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
		android.graphics.drawable.GradientDrawable modifierDrawable5 = (android.graphics.drawable.GradientDrawable) originalDrawable5.mutate();
		modifierDrawable5.setCornerRadius(60 * getResources().getDisplayMetrics().density);
		// The icon holders switch to pale fills, 0xFFF2B8B5 and 0xFFA7CCE0, and their icons get
		// dark tints below.
		modifierDrawable5.setColor(0xFFF2B8B5);
		binding.mainDevLayout.setBackground(modifierDrawable5);
		android.graphics.drawable.Drawable originalDrawable6 = androidx.core.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.normal_shape);
		android.graphics.drawable.GradientDrawable modifierDrawable6 = (android.graphics.drawable.GradientDrawable) originalDrawable6.mutate();
		modifierDrawable6.setCornerRadius(60 * getResources().getDisplayMetrics().density);
		modifierDrawable6.setColor(0xFFA7CCE0);
		binding.mainVersionLayout.setBackground(modifierDrawable6);
		binding.mainDevImage.setColorFilter(null);
		// The dark icon tints replace the near-white ones of the light theme, so each icon
		// contrasts with its pale holder.
		androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainDevImage, android.content.res.ColorStateList.valueOf(0xFF641915));
		binding.mainVersionImage.setColorFilter(null);
		androidx.core.widget.ImageViewCompat.setImageTintList(binding.mainVersionImage, android.content.res.ColorStateList.valueOf(0xFF0A3445));
		// Both caption texts share 0xFFADB3AF, the dark theme's counterpart of the light theme's
		// muted caption color.
		binding.devText.setTextColor(0xFFADB3AF);
		binding.versionText.setTextColor(0xFFADB3AF);
	}

}
