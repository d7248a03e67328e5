/*
 * Runs one multiplayer quiz game, from finding a room to the final leaderboard. An HTTP request
 * fetches the game server's host and port, and a SocketClient then connects to that server.
 * Messages are sent as pipe-separated text and received as JSON arrays, which dispatchMessage
 * routes by their first element. An integer phase drives dispatchPhase through room lookup (0),
 * connecting (1), the next round (3), the answer window (4), the reveal (5) and stopping (6). Many
 * steps are posted with Handler delays on the main looper and check the finished flag again when
 * they fire.
 */
package com.lanretia.quiz;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

import common.MessageListener;
import common.TypewriterText;

/**
 * Implements MessageListener so the SocketClient created in connectToServer can report connection
 * events and raw message text through onServerEvent.
 */
public class GameActivity extends AppCompatActivity implements MessageListener
{
	////////////////////////////////////////////////////////////////////////////
	protected Tile[]            tiles;          // Tiles
	protected ProgressBar       timerBar;       // Round progress bar
	protected FrameLayout       answerLayout;   // Game layout
	protected LinearLayout      resultLayout;   // Result layout
	protected FrameLayout       countdownLayout; // Layout for the countdown
	protected ProgressBar       countdownProgress; // Countdown progress bar
	protected TextView          questionText;   // Question text
	protected TextView          statusText;     // Status text
	protected TextView          countdownText;  // Countdown seconds
	protected TextView          messageText;    // Player count message
	protected TextView          roundCountText; // Round count
	protected JSONArray         serverAddress;  // Host and port of the game server
	/**
	 * Created on the first connect and reused after that, so it is null until then.
	 */
	protected SocketClient      client;
	/**
	 * Holds whichever CountDownTimer started last, either the pre-game countdown or the round
	 * timer, so stopGame can cancel it.
	 */
	private CountDownTimer      timer;
	private AnimationDrawable   anim;
	/**
	 * Set from the welcome message and sent as the sender field of every outgoing game message.
	 * Incoming moves and pokes are compared against it so the own entries are skipped.
	 */
	private String              id;             // Own player id
	protected TypewriterText    typewriter;     // Typewriter effect
	/**
	 * Screen center of tileContainer. It is measured by showScorePopup or openLeaders, whichever
	 * runs first, and then reused to center the popup and as the reveal origin passed to Leaders.
	 */
	protected Point             point;          // Center of the tile container
	////////////////////////////////////////////////////////////////////////////
	protected View              overlay = null;          // Reveal overlay
	protected boolean           finishRequested = false; // If true, back press finishes directly
	/**
	 * Set in onPause and cleared in onResume. While it is true, refreshPlayerView stops blinking
	 * instead of starting it.
	 */
	protected boolean           paused = false;          // User at home
	/**
	 * Origin of the circular reveal and hide animations, read from the launching intent.
	 */
	protected int               xPos = 0, yPos = 0;      // Reveal position
	protected RelativeLayout    popupLayout = null;      // Score layout
	protected FrameLayout       tileContainer = null;    // Tile container
	////////////////////////////////////////////////////////////////////////////
	private int progress, tickCount, countdownSeconds, progressTicks, myIndex = -1;
	/**
	 * Once true it stays true. It is set by stopGame and by the cooldown dialog, and delayed
	 * runnables check it so that work posted before a stop does nothing.
	 */
	private boolean finished;
	/**
	 * Game phase: 0 room lookup, 1 connect, 2 player list received, 3 next round due, 4 answering
	 * (taps count), 5 round time over, 6 stop. dispatchPhase acts on 0, 1, 3, 5 and 6; phases 2
	 * and 4 only gate other code.
	 */
	private int phase;
	/**
	 * Time of the last tap message that was sent, not of the last touch. sendTap measures both of
	 * its limits from this value.
	 */
	private long lastTapTime;
	/**
	 * Current round, 0 before the first round. advanceRound increments it, incoming batches are
	 * matched against it, and round 5 is treated as the last one.
	 */
	protected int round;
	/**
	 * start is when the answer window began. end is the time of the own player's latest move, and
	 * it stays 0 while no move has been made this round.
	 */
	protected long start, end;
	protected int popupWidth;
	protected float density;

	////////////////////////////////////////////////////////////////////////////
	// Tap click for touch
	private View.OnClickListener tap = new View.OnClickListener()
	{
		// Bound to the avatar tap button in bindSecondaryViews; the rate limits are applied in
		// sendTap.
		@Override
		public void onClick(View view)
		{
			try
			{
				sendTap();
			} catch(Exception e)
			{
			}
		}
	};
	/**
	 * A slot is reused by addPlayer once its player becomes inactive, so a slot index is not a
	 * join order. myIndex and movePlayer index into this list.
	 */
	protected ArrayList<Player> playersList = new ArrayList<>();  // Players shown in the game
	/**
	 * Rebuilt for each player list. prepareRoundUi clears it and seeds it with the stored own id,
	 * and updateVisiblePlayers then makes active players that are absent from it blink.
	 */
	HashMap<String, Boolean> listedIds = new HashMap<>();         // Ids of players in the last player list
	// Players currently in the game mapped by id
	HashMap<String, Player> playersById = new HashMap<>();
	// Broadcast message receiver
	private BroadcastReceiver roundReceiver = new BroadcastReceiver()
	{
		// Fires on the local broadcast event_last_round, which registerRoundReceiver subscribes to
		// in onCreate, and starts the next round.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			showNextRound();
		}
	};

	//////////////////////////////////////////////////////////////////////////
	// Create activity
	////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			UiUtils.setFullscreen(this);
			// Apply theme
			ThemeHelper.applyTheme(this);
			// Set layout
			setContentView(R.layout.activitygame);
			UiUtils.lockPortrait(this);
			// Reveal from the position passed in the intent
			readIntentPosition();
			// Bind game layout
			tileContainer = findViewById(R.id.tileContainer);
			// Set background for the theme
			setupBackground();
			////////////////////////////////////////////////////////////////////
			bindViews();
			// Also wires the tap button and sets its icon from the stored avatar index.
			bindSecondaryViews();
			////////////////////////////////////////////////////////////////////
			registerRoundReceiver();
			////////////////////////////////////////////////////////////////////
			// Initiate tile array
			tiles = new Tile[4];
			// Pixels per dp, used by showFloatingScore to offset the score labels.
			density = UiUtils.getDensity(this);
		} catch (Exception e)
		{
		}
	}

	protected void bindViews()
	{
		try
		{
			// Question layout
			questionText = findViewById(R.id.questionText);
			messageText = findViewById(R.id.messageText);
			countdownLayout = findViewById(R.id.countdownLayout);
			countdownProgress = findViewById(R.id.countdownProgress);
			statusText = findViewById(R.id.statusText);
			countdownText = findViewById(R.id.countdownText);
		} catch (Exception ignored)
		{
		}
	}

	protected void bindSecondaryViews()
	{
		try
		{
			// Bind progress bar
			timerBar = findViewById(R.id.timerBar);
			// Bind game layout
			answerLayout = findViewById(R.id.answerLayout);
			// Result layout
			resultLayout = findViewById(R.id.resultLayout);

			// The stored avatar index selects a drawable name from monsterButtonNames. An index
			// outside that array throws, and the button keeps its layout icon.
			int avatar = AppConfig.getPlayerIcon(this);
			// Tap button with the player's avatar
			ImageButton tapButton = findViewById(R.id.tapButton);
			tapButton.setOnClickListener(tap);
			int icon = UiUtils.getResourceId(this, "drawable", AppConfig.monsterButtonNames[avatar]);
			tapButton.setImageResource(icon);
		} catch (Exception e)
		{
		}
	}

	////////////////////////////////////////////////////////////////////////////
// Set animated background for the theme
	////////////////////////////////////////////////////////////////////////////
	protected void setupBackground()
	{
		try
		{
			// Theme 0, and any theme value other than 1 or 2, uses background 0.
			int color = R.drawable.gameBackground0;
			int savedTheme = ThemeHelper.theme;

			if (savedTheme == 1)
			{
				color = R.drawable.gameBackground1;
			} else if (savedTheme == 2)
			{
				color = R.drawable.gameBackground2;
			}
			ConstraintLayout group = findViewById(R.id.gameRoot);
			group.setBackgroundResource(color);
			// The background must be an AnimationDrawable. If the cast fails, nothing here is
			// started and anim stays null. The animation runs until startGame stops it.
			anim = (AnimationDrawable) group.getBackground();
			anim.setEnterFadeDuration(1500);
			anim.setExitFadeDuration(4000);
			anim.start();
		} catch (Exception ignored)
		{
		}
	}

	/**
	 * Called from the round timer's onFinish. It sets phase 5, and 1100 ms later dispatchPhase
	 * starts the reveal. Nothing happens once the game is finished.
	 */
	protected void onRoundTimeout()
	{
		try
		{
			if (finished)
			{
				return;
			}

			Sounds.playTimer();
			// Round is over
			phase = 5;
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					dispatchPhase();
				}
			}, 1100);
		} catch (Exception e)
		{
		}
	}

	// Select and execute server message based on message type
	////////////////////////////////////////////////////////////////////////////
	protected void dispatchMessage(final int type, final JSONArray jArray)
	{
		// Runs on the UI thread, posted there by handleServerMessage. Each handler receives the
		// whole array with the type still in element 0. Types not listed are ignored, and each
		// handler's exceptions are swallowed so that one bad message does not stop later ones.
		switch (type)
		{
			// 0:     Own id and questions
			case 0:
				try
				{
					handleWelcome(jArray);
				} catch (Exception e)
				{
				}
				break;
			// 2:     Players in the room
			case 2:
				try
				{
					handlePlayerList(jArray);
				} catch (Exception e)
				{
				}
				break;
			// 3:     Countdown before the game
			case 3:
				try
				{
					handleCountdown(jArray);
				} catch (Exception e)
				{
				}
				break;
			// 4:     Game start
			case 4:
				try
				{
					scheduleGameStart(jArray);
				} catch (Exception e)
				{
				}
				break;
			// 5:     Tiles chosen by the players
			case 5:
				try
				{
					handleMoves(jArray);
				} catch (Exception e)
				{
				}
				break;
			// 7:     Round scores
			case 7:
				try
				{
					applyScoreBatch(jArray);
				} catch (Exception e)
				{
				}
				break;
			// 8:     Leaders of the round
			case 8:
				try
				{
					handleRoundLeaders(jArray);
				} catch (Exception e)
				{
				}
				break;
			// 10:    Answer to the check request
			case 10:
				try
				{
					handleCheckReply(jArray);
				} catch (Exception e)
				{
				}
				break;
			// 11:    Players who tapped
			case 11:
				try
				{
					handlePokes(jArray);
				} catch (Exception e)
				{
				}
				break;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Send player information
	////////////////////////////////////////////////////////////////////////////
	protected void sendPlayerInfo()
	{
		// Sent on connect as 0|name|icon. Example: name Ann with icon 3 gives 0|Ann|3.
		try
		{
			String myName = AppConfig.getPlayerName(this);
			int icon = AppConfig.getPlayerIcon(this);
			////////////////////////////////////////////////////////////////////
			String data = 0 + "|" + myName + "|" + icon;
			////////////////////////////////////////////////////////////////////
			client.send(data);
		} catch (Exception e)
		{
		}
	}

	/**
	 * Welcome layout: [0, own id, array of questions]. A blank id, or any count of questions other
	 * than exactly 5, ends the game with the generic error.
	 */
	protected void handleWelcome(JSONArray jArray)
	{
		try
		{
			jArray.length();
			String data = String.valueOf(jArray.get(1));
			if (UiUtils.isBlank(data))
			{
				showGenericError();
				return;
			}
			// Store own player id
			id = data;
			// The id is also persisted under the key playerid.
			UiUtils.putPref(this, "playerid", data);
			JSONArray questions = (JSONArray) jArray.get(2);
			if (questions.length() == 5)
			{
				GameRules.load(questions);
				// Readiness is confirmed to the server with 1|id only after GameRules has loaded
				// the questions.
				String ready = String.valueOf(1) + "|" + id;
				client.send(ready);
				hideRoundCount();
			} else
			{
				showGenericError();
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * Handles the reply to the 10|id check sent by scheduleTimeoutCheck. A blank answer or 0 stops
	 * the game; any other value asks the client for the player list.
	 */
	protected void handleCheckReply(JSONArray jArray)
	{
		try
		{
			jArray.length();
			String data = String.valueOf(jArray.get(1));
			////////////////////////////////////////////////////////////////////
			if (!UiUtils.isBlank(data) && !"0".equals(data))
			{
				// Request game information
				client.requestPlayers();
			} else
			{
				// Display error message
				showGenericError();
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * Posts the dialog to the UI thread and stops the game at once. Because finished is then set,
	 * the dialog's OK button leaves the activity.
	 */
	protected void showGenericError()
	{
		try
		{
			// Error
			String error = UiUtils.capitalize(getResources().getString(R.string.error));
			error += ": ";
			String err = UiUtils.capitalize(getResources().getString(R.string.gameError));
			// Show error dialog
			showDialogOnUi(error + err);
			// Stop game
			stopGame();
		} catch (Exception e)
		{
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Players in the room
	////////////////////////////////////////////////////////////////////////////
	protected void handlePlayerList(JSONArray jArray)
	{
		try
		{
			int size = jArray.length();
			// Layout: [2, [[id, name, avatar], ...]]. With fewer than 2 elements there is no entry
			// array, and the game stops with an error.
			if (size < 2) {showGenericError();return;};
			////////////////////////////////////////////////////////////////////
			JSONArray entries = (JSONArray) jArray.get(1);
			////////////////////////////////////////////////////////////////////
			int count = entries.length();
			// Players already shown
			boolean wait = 0 < playersList.size();
			// Display number of players
			prepareRoundUi(count);
			////////////////////////////////////////////////////////////////////
			if (2 > phase) {phase = 2;};
			////////////////////////////////////////////////////////////////////
			String name, id, avatarText; int avatar; boolean error;
			// prepareRoundUi ran before phase was raised to 2, so it treats only the first list as
			// first. wait was read before any player was added, so players in the first list are
			// added unshown and later joiners are shown; the own player is always shown.
			for (int s = 0; s < count; s++)
			{
				// Entries need at least 3 fields. Every valid id goes into listedIds before the
				// active check, so players already present still count as listed.
				JSONArray entry = (JSONArray) entries.get(s);
				////////////////////////////////////////////////////////////////
				int length = entry.length();
				// Check for error
				if(2 >= length) {continue;};
				////////////////////////////////////////////////////////////////
				// Get player id
				id = String.valueOf(entry.get(0));
				////////////////////////////////////////////////////////////////
				// Retrieve user name | 1 is UserName
				name = String.valueOf(entry.get(1));
				////////////////////////////////////////////////////////////////
				// Retrieve avatar | 2 is Avatar
				avatarText = String.valueOf(entry.get(2));
				// Reset for each entry so that a failed parse does not reuse the previous entry's
				// avatar.
				avatar = 0;
				////////////////////////////////////////////////////////////////
				try
				{
					// An unreadable avatar keeps 0 instead of dropping the player.
					avatar = Integer.parseInt(avatarText);
				} catch (Exception ignore) { };
				////////////////////////////////////////////////////////////////
				// Skip entries without id or name
				error = UiUtils.isBlank(id) || UiUtils.isBlank(name); if(error) {continue;};
				////////////////////////////////////////////////////////////////
				// Add player id
				listedIds.put(id, true);
				////////////////////////////////////////////////////////////////
				// Check player if exist
				error = hasActivePlayer(id);
				// Add new player
				if(!error) {addPlayer(avatar, name, id, wait);}
			};
			////////////////////////////////////////////////////////////////////
			// Update view
			updateVisiblePlayers();
			////////////////////////////////////////////////////////////////////
		} catch (Exception e)
		{
		}
	}

	/**
	 * first is true only while phase is below 2, that is, for the first player list. That list
	 * shows the waiting message now and, 2200 ms later, the ready message and the result layout.
	 * Later lists only rebuild listedIds.
	 */
	protected void prepareRoundUi(int players)
	{
		try
		{
			final int countPlayers = players;
			// First player list of the game
			final boolean first = (2 > phase);
			// Clean player list
			listedIds.clear();
			// The own id is seeded from AppConfig, so the own player is never treated as missing.
			listedIds.put("" + AppConfig.getPlayerId(this), true);
			// Wait 2.2 seconds before displaying the result view

			final boolean start = first;
			//////////////////////////////////////////////////////////////////
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Display result view
					if (start)
					{
						showCountMessage(countPlayers);
						showResultLayout();
					}
				}
			}, 2200);
			////////////////////////////////////////////////////////////////////
			if (first)
			{
				// Display waiting message
				showWaitingMessage();
			}
		} catch (Exception e)
		{
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Tiles chosen by the other players
	////////////////////////////////////////////////////////////////////////////
	protected void handleMoves(JSONArray jArray)
	{
		try
		{
			// Layout: [5, round, [[id, tile], ...]]. Batches for any other round are dropped. Own
			// entries are skipped because onPlayerTapped has already moved the own player locally.
			int size = jArray.length();
			if (3 != size) {return;};
			////////////////////////////////////////////////////////////////////
			int setRound = Integer.parseInt(String.valueOf(jArray.get(1)));
			////////////////////////////////////////////////////////////////////
			// Check round
			if (setRound != getRound())
			{
				return;
			}
			////////////////////////////////////////////////////////////////////
			JSONArray entries = (JSONArray) jArray.get(2);
			////////////////////////////////////////////////////////////////////
			int length = entries.length();
			////////////////////////////////////////////////////////////////////
			String tile, id;
			////////////////////////////////////////////////////////////////////
			for (int s = 0; s < length; s++)
			{
				JSONArray entry = (JSONArray) entries.get(s);
				////////////////////////////////////////////////////////////////
				// Get player id
				id = String.valueOf(entry.get(0));
				////////////////////////////////////////////////////////////////
				// Retrieve chosen tile
				tile = String.valueOf(entry.get(1));
				////////////////////////////////////////////////////////////////
				boolean same = this.id.equals(id);
				// Skip own entry
				if(same) {continue;};
				////////////////////////////////////////////////////////////////
				// Move the player to the chosen tile
				movePlayerToTile(tile, id);
			}
		} catch (Exception e)
		{
		}
	}

	protected void movePlayerToTile(String tile, String id)
	{
		try
		{
			// A tile string that is not a number throws, and nothing moves. The first matching
			// player that is active and on another tile is moved. Example: a player on tile 0
			// given tile 2 takes the first free seat on tile 2.
			int index = Integer.parseInt(tile);
			/////////////////////////////////////////////////////////////////
			Player player;
			/////////////////////////////////////////////////////////////////
			if(null != id && !id.isEmpty())
			{
				for(int s = 0; s < playersList.size(); s++)
				{
					player = playersList.get(s); String pid = player.getId();
					if(id.equals(pid))
					{
						boolean active = player.isActive(); int pos = player.getTileIndex();
						// Move the player if it is on another tile
						if(active && pos != index)
						{
							movePlayer(s, index); return;
						}
					}
				}
			}
		} catch (Exception e)
		{
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Apply the scores of the round
	////////////////////////////////////////////////////////////////////////////
	protected void applyScoreBatch(JSONArray jArray)
	{
		try
		{
			// Layout: [7, round, [[id, score], ...]]. Each score replaces the player's stored
			// score rather than adding to it. Ids without a Player in playersById are skipped, and
			// a non-numeric score throws and ends the batch at that point.
			int size = jArray.length();
			if (3 != size) {return;};
			////////////////////////////////////////////////////////////////////
			String round = String.valueOf(jArray.get(1));
			// Check round
			boolean current = isCurrentRound(round);
			////////////////////////////////////////////////////////////////////
			if (!current)
			{
				return;
			}
			////////////////////////////////////////////////////////////////////
			JSONArray entries = (JSONArray) jArray.get(2);
			////////////////////////////////////////////////////////////////////
			int length = entries.length();
			////////////////////////////////////////////////////////////////////
			String id, scoreText;
			int score;
			for (int s = 0; s < length; s++)
			{
				JSONArray entry = (JSONArray) entries.get(s);
				////////////////////////////////////////////////////////////
				int fields = entry.length();
				// Check for error
				if(2 != fields) {continue;};
				////////////////////////////////////////////////////////////
				// Get player id
				id = String.valueOf(entry.get(0));
				////////////////////////////////////////////////////////////
				// Retrieve score | 1 is Score
				scoreText = String.valueOf(entry.get(1));
				score = Integer.parseInt(scoreText);
				////////////////////////////////////////////////////////////
				// Get player
				Player player = playersById.get(id);
				// Update score if exist
				if(null != player)
				{
					player.setScore(score);
				}
			}
		} catch (Exception e)
		{
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Players who tapped
	////////////////////////////////////////////////////////////////////////////
	protected void handlePokes(JSONArray jArray)
	{
		try
		{
			// Layout: [11, id, id, ...]. Each id other than the own one is poked; sendTap already
			// pokes the own player locally.
			int size = jArray.length();
			if (size < 2) {return;};
			////////////////////////////////////////////////////////////////////
			for(int s = 1; s < size; s++)
			{
				String pid = String.valueOf(jArray.get(s));
				// Skip own id
				if(!this.id.equals(pid)) {pokePlayer(pid);};
			}
		} catch (Exception e)
		{
		}
	}

	protected void asyncRequest(String url)
	{
		try
		{
			// OkHttp runs these callbacks off the UI thread. handleRoomState reaches the UI
			// through dispatchPhaseOnUi and showDialogOnUi.
			Request get = new Request.Builder()
					.url(url)
					.build();
			// New connection request
			AppConfig.httpClient.newCall(get)
					.enqueue(new Callback()
					{
						@Override
						public void onResponse(Call call, Response response) throws IOException
						{
							////////////////////////////////////////////////////
							if (response.isSuccessful()) // If status is OK
							{
								String data = response.body().string();
								// The body is used only while phase is still 0, so a reply that
								// arrives after the game has moved on is dropped.
								if(0 == phase)
								{
									handleRoomState(data);
								}
							}
							else
							{
								// Display offline message
								UiUtils.showToast(GameActivity.this);
							}
							// Runs after both successful and error responses.
							UiUtils.closeResponse(response);
						}

						@Override
						public void onFailure(Call call, IOException e)
						{
							onNetworkFailure();
						}
					});
		} catch (Exception e)
		{
		}
	}

	/**
	 * A failed request shows the offline toast and then leaves through onBackPressed on the UI
	 * thread. That plays the hide animation first unless finishRequested is already set.
	 */
	protected void onNetworkFailure()
	{
		UiUtils.showToast(this);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					onBackPressed();
				} catch (Exception e)
				{
				}
			}
		});
	}

	/**
	 * Used from network threads, because dispatchPhase touches views.
	 */
	protected void dispatchPhaseOnUi()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				dispatchPhase();
			}
		});
	}

	////////////////////////////////////////////////////////////////////////////
// Socket events
////////////////////////////////////////////////////////////////////////////
	@Override
	public void onServerEvent(int type, String data)
	{
		////////////////////////////////////////////////////////////////////////
		switch (type)
		{
			////////////////////////////////////////////////////////////////////
			// Connected to server
			case 1:
				// Event codes: 1 connected, 2 join failure, 3 message text, 4 schedule a
				// reconnect, 5 run the timeout check. Unknown codes are ignored.
				try
				{
					// Send player info to server
					sendPlayerInfo();
				} catch (Exception e)
				{
				}
				break;
			////////////////////////////////////////////////////////////////////
			case 2:
				try
				{
					handleJoinFailure();
				} catch (Exception e)
				{
				}
				break;
			////////////////////////////////////////////////////////////////////
			// New message from server
			case 3:
				try
				{
					handleServerMessage(data);
				} catch (Exception e)
				{
				}
				break;
			////////////////////////////////////////////////////////////////////
			case 4:
				try
				{
					scheduleReconnect();
				} catch (Exception e)
				{
				}
				break;
			////////////////////////////////////////////////////////////////////
			case 5:
				try
				{
					scheduleTimeoutCheck();
				} catch (Exception e)
				{
				}
				break;
			////////////////////////////////////////////////////////////////////
		}
	}

	/**
	 * Event 2 and a failed timeout check both end here, with the connection error dialog and
	 * stopGame.
	 */
	protected void handleJoinFailure()
	{
		try
		{
			showJoinError();
		} catch (Exception e)
		{
		}
	}

	/**
	 * The pong flag is cleared even when the game is finished. Otherwise the client reconnects
	 * 6000 ms later, provided a client still exists then.
	 */
	protected void scheduleReconnect()
	{
		try
		{
			////////////////////////////////////////////////////////////////////
			client.clearPong();
			////////////////////////////////////////////////////////////////////
			if(finished) {return;};
			////////////////////////////////////////////////////////////////////
			Runnable r = new Runnable()
			{
				@Override
				public void run()
				{
					if(null != client)
					{
						client.reconnect();
					}
				}
			};
			new Handler(Looper.getMainLooper()).postDelayed(r, 6000);
		} catch (Exception e)
		{
		}
	}

	/**
	 * Sends 10| plus the id stored by AppConfig and clears the pong flag. If client.hasPong() is
	 * still false 6000 ms later, or the client is gone, the join counts as failed and the game
	 * stops.
	 */
	protected void scheduleTimeoutCheck()
	{
		try
		{
			////////////////////////////////////////////////////////////////////
			if(finished)
			{
				return;
			}
			String playerId = AppConfig.getPlayerId(this);
			String data = String.valueOf(10) + "|" + playerId;
			////////////////////////////////////////////////////////////////////
			client.clearPong();
			////////////////////////////////////////////////////////////////////
			client.send(data);
			////////////////////////////////////////////////////////////////////
			Runnable r = new Runnable()
			{
				@Override
				public void run()
				{
					boolean stopped = false;
					try
					{
						// Fail if no answer arrived within 6 seconds
						boolean failed = (null != client) ? !client.hasPong() : !stopped;
						if(failed)
						{
							handleJoinFailure();
						}
					} catch (Exception e)
					{
					}
				}
			};
			new Handler(Looper.getMainLooper()).postDelayed(r, 6000);
		} catch (Exception e)
		{
		}
	}

	/**
	 * The manager reply must be a JSON array. Text that cannot be parsed, or fewer than 2
	 * elements, ends the game with the connection error. Otherwise phase 1 makes dispatchPhase
	 * connect.
	 */
	protected void handleRoomState(String jData)
	{
		try
		{
			JSONArray array = new JSONArray(jData);
			int length = array.length();
			if (length < 2)
			{
				showJoinError();
			} else
			{
				// Element 0 is the game server's host and element 1 its port, which
				// connectToServer(1) reads.
				serverAddress = array;
				phase = 1;
				dispatchPhaseOnUi();
			}
		} catch (Exception e)
		{
			showJoinError();
		}
	}

	/**
	 * Index 1 is the only port index used here.
	 */
	protected void connectToRoom()
	{
		try
		{
			connectToServer(1);
		} catch (Exception ignore)
		{
		}
	}

	/**
	 * Example: serverAddress ["h", 4000, 4001] with index 2 connects to port 4001, while index 3
	 * stops the game. Both host and port are passed on as strings.
	 */
	protected void connectToServer(int index)
	{
		try
		{
			if (serverAddress.length() < 2)
			{
				showGenericError();
				return;
			}
			// index must be below the length of serverAddress, or the game stops with an error.
			if (index >= serverAddress.length())
			{
				showGenericError();
				return;
			}

			String host = String.valueOf(serverAddress.get(0));
			String port = String.valueOf(serverAddress.get(index));

			// A later call reuses the same client and connects it again.
			if (client == null)
			{
				client = new SocketClient(this);
			}
			client.connect(host, port);
		} catch (Exception ignore)
		{
		}
	}

	/**
	 * Hides the question and countdown views and types the waiting text into statusText, using the
	 * same 40 setting as the question text.
	 */
	protected void showWaitingMessage()
	{
		try
		{
			String status = UiUtils.capitalize(getResources().getString(R.string.waitingPlayers));
			questionText.setVisibility(View.GONE);
			countdownText.setVisibility(View.GONE);
			countdownProgress.setVisibility(View.GONE);
			statusText.setVisibility(View.VISIBLE);
			typewriter = new TypewriterText(statusText, 40);
			typewriter.start(status);
		} catch (Exception ignore)
		{
		}
	}

	/**
	 * Parses the text on the calling thread and passes the array to dispatchMessage on the UI
	 * thread. A message whose first element is not an integer is dropped before it reaches the UI
	 * thread.
	 */
	protected void handleServerMessage(String text)
	{
		try
		{
			JSONArray array = new JSONArray(text);
			int length = array.length();
			final int type = Integer.parseInt(String.valueOf(array.get(0)));
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					dispatchMessage(type, array);
				}
			});
		} catch (Exception ignore)
		{
		}
	}

	/**
	 * Runs 2200 ms after the score popup appears: it opens the leaders and removes the popup. The
	 * popup must be removed before the next showScorePopup, which adds the same cached popupLayout
	 * again, because a view that still has a parent cannot be added a second time.
	 */
	protected void scheduleRoundResult()
	{
		try
		{
			if(finished) {return;};
			Runnable r = new Runnable()
			{
				@Override
				public void run()
				{
					openLeaders();
					removeScorePopup();
				}
			};
			new Handler(Looper.getMainLooper()).postDelayed(r, 2200);
		} catch (Exception e)
		{
		}
	}

	protected void handleRoundLeaders(JSONArray jArray)
	{
		try
		{
			// Layout: [8, round, [[id, place, score, time ms, bonus], ...]]. Entries with other
			// than 5 fields, or with a blank id, are skipped. The stored leaders list is replaced
			// only if the whole batch is read.
			int size = jArray.length();
			if (3 != size) {return;};
			////////////////////////////////////////////////////////////////////
			String round = String.valueOf(jArray.get(1));
			// Check round
			boolean current = isCurrentRound(round);
			////////////////////////////////////////////////////////////////////
			if (!current)
			{
				return;
			}
			////////////////////////////////////////////////////////////////////
			JSONArray entries = (JSONArray) jArray.get(2);
			////////////////////////////////////////////////////////////////////
			int length = entries.length();
			////////////////////////////////////////////////////////////////////
			ArrayList<ArrayList<String>> leaders = new ArrayList<>();
			////////////////////////////////////////////////////////////////////
			boolean errors;
			String id, place, score, timeMs, bonus;
			for (int s = 0; s < length; s++)
			{
				JSONArray entry = (JSONArray) entries.get(s);
				////////////////////////////////////////////////////////////
				int fields = entry.length();
				// Check for error
				errors = fields != 5; if(errors) {continue;};
				////////////////////////////////////////////////////////////
				// Load player id
				id = String.valueOf(entry.get(0));
				////////////////////////////////////////////////////////////
				// Load fields 1 to 4
				place = String.valueOf(entry.get(1));
				score = String.valueOf(entry.get(2));
				timeMs = String.valueOf(entry.get(3));
				bonus = String.valueOf(entry.get(4));
				////////////////////////////////////////////////////////////
				errors = UiUtils.isBlank(id);
				////////////////////////////////////////////////////////////
				if (!errors)
				{
					// A player missing from playersById throws here and ends the loop, so no leaders
					// are stored for that batch.
					Player leader = playersById.get(id);
					String name = leader.getName();
					if(null == name) {name = "";};
					String avatar = String.valueOf(leader.getAvatar());
					ArrayList<String> item = new ArrayList<>();
					// Item order is id, avatar, name, score, bonus, time in ms, place.
					// Readers of GameRules leaders depend on this order.
					item.add(id); item.add(avatar); item.add(name);
					item.add(score); item.add(bonus); item.add(timeMs); item.add(place);
					leaders.add(item);
				}
			}
			GameRules.setLeaders(leaders);
		} catch (Exception e)
		{
		}
	}

	/**
	 * With one or no players and rounds still to come, the leaders are skipped and the next round
	 * starts at once. Otherwise Leaders is started. In round 5 the game is also stopped and
	 * counted toward the cooldown.
	 */
	protected void openLeaders()
	{
		try
		{
			if(finished) {return;};
			// Result players info
			int myAvatar, count = GameRules.getPlayerCount();
			////////////////////////////////////////////////////////////////////
			boolean last = (5 == round);
			////////////////////////////////////////////////////////////////////
			if (!last && 1 >= count)
			{
				showNextRound();
				return;
			}

			Sounds.playVictory();
			/////////////////////////////////////////////////////////////////////
			myAvatar = getMyAvatar();
			// Measure of position.
			if (null == point)
			{
				// Measured here only if showScorePopup has not done so already.
				point = UiUtils.getViewCenterOnScreen(tileContainer);
			}
			Intent intent = new Intent(this, Leaders.class);
			intent.putExtra("xpos", point.x);
			intent.putExtra("ypos", point.y);
			// myratio carries the own avatar index, not a score.
			intent.putExtra("myratio", myAvatar);
			intent.putExtra("lastround", last);
			intent.putExtra("numplayers", count);
			// Run intent
			startActivity(intent);
			if(last)
			{
				stopGame();
				incrementGamesPlayed();
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * Called when the correct tile is revealed. It shows each seated player's score on their tile
	 * and sends 8|id. 800 ms later it shows the own score popup and schedules the leaders.
	 */
	protected void sendRoundOver()
	{
		try
		{
			getRound();
			showFloatingScores();
			String data = String.valueOf(8) + "|" + this.id;
			client.send(data);
			Runnable showResult = new Runnable()
			{
				@Override
				public void run()
				{
					if(finished) {return;};
					// Display round result popup
					showScorePopup();
					// Show the leaders followed by the next round
					scheduleRoundResult();
				}
			};
			new Handler(Looper.getMainLooper()).postDelayed(showResult, 800);
		} catch (Exception e)
		{
		}
	}

	// Get user current tile id
	////////////////////////////////////////////////////////////////////////////
	protected int getCurrentTileId()
	{
		// Returns -1 while myIndex is unset or the list is empty.
		int me = -1;
		try
		{
			me = ((0 <= myIndex) && (0 < playersList.size())) ? playersList.get(myIndex).getTileIndex() : (-1);
		} catch (Exception e)
		{
		}
		////////////////////////////////////////////////////////////////////
		return me;
	}

	// Reveal the tiles one by one, the correct one last
	////////////////////////////////////////////////////////////////////////////
	protected boolean scheduleTileAnimations()
	{
		// Returns false only when GameRules has no correct index for this round, which makes
		// startReveal skip straight to the next round. It also returns true if scheduling threw.
		try
		{
			int index = GameRules.getCorrectIndex(round);
			////////////////////////////////////////////////////////////////////
			if(-1 == index) {return false;};
			// Get own tile
			int wrong = 0, time = 0, me = getCurrentTileId();
			////////////////////////////////////////////////////////////////////
			boolean stop;
			for (int s = 0; s < 4; s++)
			{
				// Correct tile is shown after 3 steps, the others in order
				stop = (index == s); time = stop ? 3 : (wrong++);
				// Wrong tiles get delays of 0, 1100 and 2200 ms in index order, and the correct
				// tile gets 3300 ms. Example: with correct index 1, tile 0 shows at 0 ms, tile 2
				// at 1100, tile 3 at 2200 and tile 1 at 3300.
				final boolean correct = stop; final int delay = time * 1100;
				////////////////////////////////////////////////////////////////
				final int no = s, myTile = me;
				Runnable r = new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							if(finished) {return;};
							Tile tile = tiles[no];
						/////
						final boolean mine = (myTile == no);
						if(correct)
						{
							tile.onCorrectAnswer(mine);
							// Only the reveal of the correct tile moves the round forward, by
							// sending round over.
							sendRoundOver();
						} else
						{
							tile.onWrongAnswer(mine);
						}
						} catch(Exception e) { };
					}
				};
				new Handler(Looper.getMainLooper()).postDelayed(r, delay);
			};
		} catch (Exception e)
		{
		}
		////////////////////////////////////////////////////////////////////////
		return true;
	}

	// Show a message dialog on the UI thread
	////////////////////////////////////////////////////////////////////////////
	protected void showDialogOnUi(final String message)
	{
		// Dialogs need the UI thread, and some callers run on network threads.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
				showMessageDialog(message);
				} catch(Exception e) { };
			}
		});
	}

	// Send data to server
	////////////////////////////////////////////////////////////////////////////
	protected void sendRoundStats()
	{
		try
		{
			// Sent at reveal time as 6|id|tile|round|ms. Without a move this round, end is 0, so
			// the time runs up to now and the tile is -1. Example: start 1000 and a move at 4500
			// give 3500 ms.
			int me = getCurrentTileId();
			if(end <= 0) {end = System.currentTimeMillis();};
			int time = (int)(end - start);
			if(0 >= time) {time = 0;};
			String set = String.valueOf(getRound());
			String ms = String.valueOf(time);
			String data = String.valueOf(6) + "|" + this.id + "|"
			+ me + "|" + set + "|" + ms;
			////////////////////////////////////////////////////////////////////
			client.send(data);
		} catch (Exception e)
		{
		}
	}

	protected void advanceRound()
	{
		// round is incremented before GameRules.hasRound checks it, so the number moves on even
		// when no round follows. Phase 4 is set before the tiles exist, and a tap in that gap
		// finds no tile.
		try
		{
			////////////////////////////////////////////////////////////////////
			Sounds.stopMusic();
			// Move to the next round
			boolean go = GameRules.hasRound(++round);
			go = go && !finished;
			////////////////////////////////////////////////////////////////////
			if(go)
			{
				if (1 == round)
				{
					// Only the first round calls beginGame.
					GameRules.beginGame();
				}
				////////////////////////////////////////////////////////////////
				Sounds.playStart();
				// Tapping is allowed
				phase = 4;
				// Display game layout
				showAnswerLayout();
				// Display round number
				showRoundLabel();
				// Delay before creating tiles
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						setupTiles();
					}
				}, 1700);
			}
		} catch (Exception e)
		{
		}
	}

	// Measure seating position.
	////////////////////////////////////////////////////////////////////////////
	protected Point computeTilePoint(int index, int seat, int width, int height)
	{
		// Seat 0 sits at the base offset: half a width left and a third of a height up from the
		// tile center. Seats 1 and 2 move one step outward and down, and seats 3 and 4 two steps
		// outward and one step up. Example: width 100 and height 90 give a base of (-50, -30) and
		// steps of 60 and 18, so seat 3 lands at (-170, -48) from the center. Returns null if the
		// tile is missing.
		Point temp = null;
		try
		{
			Point newPoint = tiles[index].getCenter();
			int x = newPoint.x, y = newPoint.y;
			int newX = -width / 2, newY = -height / 3;
			int stepX = (int) (width * 0.6), stepY = (int) (height * 0.2);
			////////////////////////////////////////////////////////////////////
			switch (seat)
			{
				////////////////////////////////////////////////////////////////
				case 1:
					newX -= stepX;
					newY += stepY;
					break;
				////////////////////////////////////////////////////////////////
				case 2:
					newX += stepX;
					newY += stepY;
					break;
				////////////////////////////////////////////////////////////////
				case 3:
					newX -= stepX * 2;
					newY -= stepY;
					break;
				////////////////////////////////////////////////////////////////
				case 4:
					newX += stepX * 2;
					newY -= stepY;
					break;
				////////////////////////////////////////////////////////////////
				default:
					break;
				////////////////////////////////////////////////////////////////
			}
			////////////////////////////////////////////////////////////////////
			newX = x + newX; newY = y + newY;
			////////////////////////////////////////////////////////////////////
			temp = new Point(newX, newY);
		} catch (Exception e)
		{
		}
		////////////////////////////////////////////////////////////////////////
		return temp;
	}

	// Show Dialog message
	////////////////////////////////////////////////////////////////////////////
	protected void showMessageDialog(String message)
	{
		try
		{
			// A blank message shows nothing. Closing the dialog leaves the activity once the game
			// is finished, and the error paths make sure of that by calling stopGame.
			if (UiUtils.isBlank(message))
			{
				return;
			}
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			int white = ContextCompat.getColor(this, R.color.dialogBackground);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(white));
			dialog.setContentView(R.layout.dialogmessage);

			TextView messageView = dialog.findViewById(R.id.dialogText);
			messageView.setText(message);

			Button okButton = dialog.findViewById(R.id.dialogButton);
			okButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						// Close dialog
						dialog.dismiss();
						if(finished)
						{
							onBackPressed();
						}
					} catch(Exception e) { };
				}
			});
			dialog.show();
		} catch (Exception e)
		{
		}
	}

	// Tap for Touch
	////////////////////////////////////////////////////////////////////////////
	protected void sendTap()
	{
		try
		{
			// Send at most every 2.2 seconds, animate at most every 1.2 seconds
			long time = System.currentTimeMillis();
			long moment = time - lastTapTime;
			// The own avatar is poked at most every 1200 ms. Message 11 is sent at most every
			// 2200 ms, and only with another player present.
			boolean canSend = moment > 2200, canPoke = moment > 1200;
			// lastTapTime moves only when a message is sent, so both limits count from the last
			// send. Example: with another player present, a tap 1500 ms after a send pokes locally
			// but sends nothing. Alone, nothing is ever sent, so every tap pokes.
			boolean go = canSend;
			int len = playersList.size();
			go = go && len > 1;
			////////////////////////////////////////////////////////////////////
			if(canPoke)
			{
				pokePlayer(id);
			}
			if(go)
			{
				// Update last tap time
				lastTapTime = time;
				String self = String.valueOf(11) + "|" + this.id;
				client.send(self);
			}
		} catch (Exception e)
		{
		}
	}

	// Reset all players
	////////////////////////////////////////////////////////////////////////////
	protected void resetPlayers()
	{
		try
		{
			// Called between rounds by showNextRound.
			for (int s = 0; s < playersList.size(); s++)
			{
				playersList.get(s).reset();
			}
		} catch (Exception e)
		{
		}
	}

	//////////////////////////////////////////////////////////////////////////
	// Verify X, Y, of tap with tile positions
	////////////////////////////////////////////////////////////////////////////
	protected int findTileAt(int x, int y)
	{
		// Takes raw screen coordinates from onTouchEvent, and the first tile containing the point
		// wins. A null tile, while creation is still running, throws, and the search returns -1.
		int tileId = -1;
		try
		{
			for (int s = 0; s < tiles.length; s++)
			{
				boolean point = tiles[s].containsPoint(x, y); if(point)
				{
					tileId = s; return tileId;
				};
			}
		} catch (Exception e)
		{
		}

		return tileId;
	}

	// Create tiles, then start the round timer
	////////////////////////////////////////////////////////////////////////////
	protected void setupTiles()
	{
		try
		{
			long tilesDelay = 0;
			end = 0;
			// start is taken before the tiles and the question appear, so reported times include
			// the 3200 ms of tile creation and the question typing.
			start = System.currentTimeMillis();
			if(finished) {return;};
			// Generate tiles
			tilesDelay = scheduleTileCreation();
			// Start timer after the tiles are shown
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					restartTimer();
				}
			}, tilesDelay);
		} catch (Exception e)
		{
		}
	}

	// Create tile with its answer
	////////////////////////////////////////////////////////////////////////////
	protected void createTile(final int index)
	{
		try
		{
			// Runs between 0 and 2400 ms after setupTiles, and is skipped once the game is
			// finished.
			String tile = GameRules.getAnswer(round, index); if(finished) {return;};
			tiles[index] = new Tile(this, tileContainer, index, tile);
		} catch (Exception e)
		{
		}
	}

	// Create the tiles 800 ms apart
	////////////////////////////////////////////////////////////////////////////
	protected long scheduleTileCreation()
	{
		// Tiles appear at 0, 800, 1600 and 2400 ms. The fixed 3200 returned is one step after the
		// last tile, and setupTiles waits that long before starting the timer.
		long total = 3200;
		try
		{
			for (int s = 0; s < 4; s++)
			{
				long delay = s * 800;
				final int index = s;
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						createTile(index);
					}
				}, delay);
			}
		} catch (Exception e)
		{
		}
		return total;
	}

	protected void showScorePopup()
	{
		try
		{
			if(finished) {return;};
			// The popup is inflated once per activity, with the layout picked by screen width
			// above 600 and by theme, and is reused each round.
			if (null == popupLayout)
			{
				// Inspect view screen size
				int screenWidth = UiUtils.getScreenWidth(this);
				// Large layout above 600 width
				boolean tablet = (screenWidth > 600);
				int starpop = 0;
				// Load correct file for tablet or smartphone.
				if (!tablet)
				{
					if (0 == ThemeHelper.theme)
					{
						starpop = UiUtils.getResourceId(this, "layout", "starpop0");
					} else if (1 == ThemeHelper.theme)
					{
						starpop = UiUtils.getResourceId(this, "layout", "starpop1");
					} else if (2 == ThemeHelper.theme)
					{
						starpop = UiUtils.getResourceId(this, "layout", "starpop2");
					}
				} else
				{
					if (0 == ThemeHelper.theme)
					{
						starpop = UiUtils.getResourceId(this, "layout", "starpop00");
					} else if (1 == ThemeHelper.theme)
					{
						starpop = UiUtils.getResourceId(this, "layout", "starpop11");
					} else if (2 == ThemeHelper.theme)
					{
						starpop = UiUtils.getResourceId(this, "layout", "starpop22");
					}
				}
				// Pop layout inflater.
				popupLayout = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(starpop, tileContainer, false);
				point = UiUtils.getViewCenterOnScreen(tileContainer);
				// Width of the layout.
				int id = (tablet) ? R.dimen.popupWidthLarge : (R.dimen.popupWidth);
				popupWidth = (int) getResources().getDimension(id);
			}
			// Get own score.
			Player me = playersById.get(id); int count;
			// The own score comes from the last score batch, with a plus sign when positive: 3
			// gives +3 above the points label.
			boolean found = (null != me); count = found ? me.getScore() : 0;
			String pointsText = count + "\n" + getResources().getString(R.string.points);
			String score = (count > 0) ? ("+" + pointsText) : pointsText;
			// Display message container.
			TextView container = popupLayout.findViewById(R.id.popupText);
			container.setText(score);
			// Display new layout.
			tileContainer.addView(popupLayout);
			// Center display layout on view.
			int left = point.x - popupWidth / 2;
			UiUtils.slideInView(popupLayout, left);
			Sounds.playCorrect();
		} catch (Exception e)
		{
		}
	}

	protected void showResultLayout()
	{
		try
		{
			// Pairs with showAnswerLayout, which reverses both visibilities.
			answerLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
		} catch (Exception ignore)
		{
		}
	}

	protected void incrementGamesPlayed()
	{
		try
		{
			// A missing or unreadable count counts as 0. The count plus one and the current time
			// are stored, and isCooldownActive reads both.
			String numString = UiUtils.getPref(this, "gamesplayed");
			int count = 0;
			boolean hasValue = numString != null;
			if (hasValue)
			{
				try
				{
					count = Integer.parseInt(numString);
				} catch (Exception ignored)
				{
				}
			}
			count++;
			long time = System.currentTimeMillis();
			////////////////////////////////////////////////////////////////////
			UiUtils.putPref(this, "gamesplayed", String.valueOf(count));
			// Update time
			UiUtils.putPref(this, "lastplayed", String.valueOf(time));
		} catch (Exception e)
		{
		}
	}

	protected int getMyAvatar()
	{
		// 0 while the own player is not yet in the list.
		int avatar = 0;
		try
		{
			Player temp;
			// get user avatar
			temp = ((0 <= myIndex) && (0 < playersList.size())) ? playersList.get(myIndex) : null;
			if(null != temp)
			{
				avatar = temp.getAvatar();
			}
		} catch (Exception e)
		{
		}
		return avatar;
	}

	// Countdown of the given seconds before the game
	////////////////////////////////////////////////////////////////////////////
	protected void startCountdown(int seconds)
	{
		try
		{
			progress = 0;
			tickCount = 0;
			countdownSeconds = seconds;
			questionText.setVisibility(View.GONE);
			messageText.setVisibility(View.GONE);
			countdownLayout.setVisibility(View.VISIBLE);
			countdownText.setVisibility(View.VISIBLE);
			countdownProgress.setVisibility(View.VISIBLE);
			countdownProgress.setProgress(0);
			// The timer runs 10100 ms with 100 ms ticks whatever the seconds value is. Progress
			// grows by 2 per tick, and every 10th tick lowers the shown number. Example: 10
			// seconds shows 9 after about one second and 0 after about ten.
			timer = new CountDownTimer(10100, 100)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
					progress += 2;
					countdownProgress.setProgress(progress);
					tickCount++;
					boolean show = tickCount % 10 == 0;
					if (show)
					{
						countdownSeconds--;
					}
					if (show)
					{
						countdownText.setText(String.valueOf(countdownSeconds));
					}
				}

				@Override
				public void onFinish()
				{
				}
			}.start();
		} catch (Exception ignore)
		{
		}
	}

	protected void handleCountdown(JSONArray jArray)
	{
		try
		{
			// Layout: [3, seconds]. Any other length, or a number that cannot be read, falls back
			// to 10.
			int length = jArray.length();
			int seconds = 10;
			if (length == 2)
			{
				String data = String.valueOf(jArray.get(1));
				try
				{
					seconds = Integer.parseInt(data);
				} catch (Exception ignore)
				{
				}
			}
			startCountdown(seconds);
		} catch (Exception e)
		{
		}
	}

	protected void scheduleGameStart(JSONArray jArray)
	{
		try
		{
			if (jArray.length() == 2)
			{
				String data = String.valueOf(jArray.get(1));
				try
				{
					Integer.parseInt(data);
				} catch (Exception ignore)
				{
				}
			}
			// startGame runs 1000 ms after the message, in every case.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					startGame();
				}
			}, 1000);
		} catch (Exception e)
		{
		}
	}

	protected void startGame()
	{
		try
		{
			// Phase 3 makes dispatchPhase advance to round 1. The background animation is then
			// stopped.
			phase = 3;
			questionText.setVisibility(View.VISIBLE);
			countdownLayout.setVisibility(View.GONE);
			countdownText.setVisibility(View.GONE);
			countdownProgress.setVisibility(View.GONE);
			questionText.setText("");
			dispatchPhase();
			anim.stop();
		} catch (Exception e)
		{
		}
	}

	protected void finishWithDelay()
	{
		try
		{
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						overlay.setVisibility(View.INVISIBLE);
						onBackPressed();
					} catch (Exception ignore)
					{
					}
				}
			}, 550);
			// finishRequested is set at once, so the onBackPressed posted for 550 ms later goes
			// through to super after the hide animation has run.
			finishRequested = true;
		} catch (Exception ignore)
		{
		}
	}

	protected void pokePlayer(String id)
	{
		try
		{
			// An unknown id does nothing. The avatar number is passed to playTapSound, which plays
			// a random monster sound.
			Player player = playersById.get(id); if(null == player) {return;};
			////////////////////////////////////////////////////////////////////
			int number = player.getAvatar(); player.poke();
			playTapSound(number);
		} catch (Exception e)
		{
		}
	}

	// Show floating scores of the players on their tiles
	////////////////////////////////////////////////////////////////////////////
	protected void showFloatingScores()
	{
		try
		{
			Player player;
			// Every player seated on a tile, active or not, gets a label showing the score from
			// the last score batch.
			for (int s = 0; s < playersList.size(); s++)
			{
				player = playersList.get(s);
				/////
				String pId = player.getId();
				boolean active = player.isActive();
				int count = player.getScore();
				Point point = player.getPoint();
				/////
				int tileIndex = player.getTileIndex();
				if (tileIndex > -1)
				{
					Tile tile = tiles[tileIndex];
					RelativeLayout rLayout = tile.container;
					// Show floating score message
					showFloatingScore(rLayout, point, count);
				}
			}
		} catch (Exception e)
		{
		}
	}

	protected void playTapSound(int number)
	{
		try
		{
			Sounds.playRandomMonster();
		} catch (Exception e)
		{
		}
	}

	// Find the first free seat on a tile
	////////////////////////////////////////////////////////////////////////////
	protected int findFreeSeat(int findTileIndex)
	{
		// Each tile has seats 0 to 4. Example: players on this tile at seats 0 and 1 give 2. Only
		// seats below the player count are searched, and 0 is returned when none of them is free.
		int free = 0;
		try
		{
			int size = playersList.size();
			String pid;
			int tileIndex, seat;
			boolean[] seats = new boolean[5];
			for (int s = 0; s < size; s++)
			{
				Player player = playersList.get(s);
				pid = player.getId();
				tileIndex = player.getTileIndex();
				seat = player.getSeat();
				if ((findTileIndex == tileIndex) && (seat >= 0) && (seat < 5))
				{
					seats[seat] = true;
				}
			}
			for (int s = 0; s < size; s++)
			{
				boolean taken = seats[s];
				boolean apply = !taken;
				if (apply)
				{
					free = s; return free; // Index of free seat
				}
			}
		} catch (Exception e)
		{
		}
		return free;
	}


	// Create score layout.
	////////////////////////////////////////////////////////////////////////////
	protected void showFloatingScore(RelativeLayout layout, Point point, int score)
	{
		try
		{
			float x = layout.getX();
			float y = layout.getY();
			// Converts the player's point into the tile layout's coordinates, then moves it 8 dp
			// right and 30 dp up. Example: density 2, point (300, 400) and layout at (100, 200)
			// give (216, 140).
			float newX = point.x - x + 8 * density, newY = point.y - y - density * 30;
			// Positive scores get a plus sign
			String scoreText = ((score > 0) ? ("+") : "") + score;
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout rLayout = (LinearLayout) inflater.inflate(R.layout.ratiopopup, layout, false);
			((TextView) rLayout.findViewById(R.id.ratioText)).setText(scoreText);
			rLayout.setX(newX);
			rLayout.setY(newY);
			layout.addView(rLayout);
		} catch (Exception e)
		{
		}
	}

	// Stop the game
	////////////////////////////////////////////////////////////////////////////
	protected void stopGame()
	{
		// finished is set first so that runnables already posted return early. The socket is then
		// closed and the last timer cancelled.
		try
		{
			// Lock game
			finished = true;
			////////////////////////////////////////////////////////////////////
			if(null != client)
			{
				client.close();
			}
			// Stop timer
			if (timer != null)
			{
				timer.cancel();
			}
			////////////////////////////////////////////////////////////////////
			Sounds.stopMusic();
		} catch (Exception ignore)
		{
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// After 4 games, wait an hour since the last one
	protected boolean isCooldownActive()
	{
		// Fewer than 4 games means no cooldown, and the count resets once the last game is more
		// than 60 minutes old. With 4 or more games, under 60 minutes since the last one shows a
		// wait dialog and returns true, while 60 minutes or more resets the count. Example: 4
		// games, the last one 45 minutes ago, gives wait for 15 minutes.
		try
		{
			////////////////////////////////////////////////////////////////////
			long now = System.currentTimeMillis();
			String numString = UiUtils.getPref(this, "gamesplayed");
			int val;
			if (null != numString)
			{
				try
				{
					val = Integer.parseInt(numString);
				} catch (Exception ignored)
				{
					val = 0;
				}
			} else
			{
				val = 0;
			}
			// Time of the last game
			String timeString = UiUtils.getPref(this, "lastplayed");
			long played = 0;
			try
			{
				played = Long.parseLong(timeString);
			} catch (Exception ignored)
			{
			}
			// With no stored time, played stays 0, so the gap is very large and the count resets.
			int min = (int) ((now - played) / 1000L) / 60;
			if (val < 4)
			{
				if (min <= 60)
				{
					return false;
				}
			} else if (min < 60)
			{
				int last = 60 - min;
				if (last > 0)
				{
					final String message = UiUtils.capitalize(getResources().getString(R.string.waitFor)) + " " + last + " " + UiUtils.capitalize(getResources().getString(R.string.minutes));
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							// finished is set only when the dialog is posted 700 ms later, and its
							// OK button then leaves the activity.
							showDialogOnUi(message);
							finished = true;
						}
					}, 700);
					hideRoundCount();
					return true;
				}
				return false;
			}
			// Reset game count
			UiUtils.putPref(this, "gamesplayed", "0");
		} catch (Exception e)
		{
		}
		return false;
	}

	protected void hideRoundCount()
	{
		try
		{
			roundCountText = findViewById(R.id.roundCountText);
			roundCountText.setVisibility(View.GONE);
		} catch (Exception ignore)
		{
		}
	}

	protected void showCountMessage(int count)
	{
		// The singular text is used for 0 or 1 player.
		try
		{
			// Show count player
			int res = (count > 1) ? R.string.playersReady : R.string.playerReady;
			String end = UiUtils.capitalize(getResources().getString(res));
			messageText.setText(end);
			messageText.setVisibility(View.VISIBLE);
		} catch (Exception ignore)
		{
		}
	}

	////////////////////////////////////////////////////////////////////////////
	protected void readIntentPosition()
	{
		try
		{
			// Overlay view animation.
			overlay = findViewById(R.id.overlay);
			// Unhide overlay view.
			overlay.setVisibility(View.VISIBLE);
			// Receive position data.
			Intent intent = getIntent();
			// Missing extras give the position (0, 0). Below API 22 there is no reveal, and
			// finishRequested is set so that back leaves without the hide animation.
			xPos = intent.getIntExtra("xpos", 0);
			yPos = intent.getIntExtra("ypos", 0);
			// Start animate overlay view.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
			{
				finishRequested = true;
			} else
			{
				UiUtils.revealCircular(overlay, xPos, yPos);
			}
		} catch (Exception e)
		{
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Round time is over: send stats and reveal the answer
	////////////////////////////////////////////////////////////////////////////
	protected void startReveal()
	{
		try
		{
			// The stats are sent before the reveal begins. If the round has no correct index, play
			// goes straight to the next round. Otherwise 7|id is sent 1100 ms later, unless the
			// game has stopped or the id or client is missing.
			sendRoundStats();
			////////////////////////////////////////////////////////////////////
			boolean go = scheduleTileAnimations();
			if(!go)
			{
				showNextRound();
				return;
			}
			////////////////////////////////////////////////////////////////////
			Runnable show = new Runnable()
			{
				@Override
				public void run()
				{
					try
				{
					if(null == id || null == client || finished) {return;};
					String data = String.valueOf(7) + "|" + id;
					client.send(data);
				} catch(Exception e) {};
				}
			};
			////////////////////////////////////////////////////////////////////
			new Handler(Looper.getMainLooper()).postDelayed(show, 1100);
		} catch (Exception e)
		{
		}
	}

	protected void restartTimer()
	{
		try
		{
			if(finished) {return;};
			// The round length is 10000 ms plus the question's typing time, so the window that
			// remains after typing is about 10 seconds.
			long typingMs = startTypingTimer();
			// Initiate timer
			startProgressTimer(10000 + typingMs);
		} catch (Exception e)
		{
		}
	}

	protected void removeScorePopup()
	{
		try
		{
			tileContainer.removeView(popupLayout);
		} catch (Exception e)
		{
		}
	}

	// Show the round number
	////////////////////////////////////////////////////////////////////////////
	protected void showRoundLabel()
	{
		try
		{
			// Example: round 2 shows the capitalized round word followed by 2 / 5.
			String round = UiUtils.capitalize(getResources().getString(R.string.round));
			String space = " ", separator = " / ", rounds = 5 + "";
			round = round + space + this.round + separator + rounds;
			questionText.setVisibility(View.VISIBLE);
			questionText.setText(round);
		} catch (Exception ignore)
		{
		}
	}

	protected long startTypingTimer()
	{
		long delay = 0;
		try
		{
			// The estimate is 40 ms per character, the same value given to TypewriterText.
			// Example: a 30-character question gives 1200 ms, and a missing question gives 0.
			String question = GameRules.getQuestion(round);
			delay = question.length() * 40;
			questionText.setVisibility(View.VISIBLE);
			questionText.setText("");
			typewriter = new TypewriterText(questionText, 40);
			typewriter.start(question);
		} catch (Exception ignore)
		{
		}
		return delay;
	}

	// Round timer
	////////////////////////////////////////////////////////////////////////////
	protected void startProgressTimer(long delay)
	{
		int newDelay = (int)(delay);
		// The tick interval is delay * 100 / 10100, so about 100 ticks fill the bar at 2 each.
		// Example: 11200 ms gives 110 ms ticks. onFinish then tops progress up to 200 and ends the
		// round.
		int total = newDelay * 100;
		try
		{
			total = total / (10000 + 100);
			progress = 0;
			progressTicks = 0;
			showAnswerLayout();
			timerBar.setProgress(0);
			timer = new CountDownTimer(newDelay, total)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
					progressTicks++;
					progress += 2;
					timerBar.setProgress(progress);
				}

				////////////////////////////////////////////////////////////
				@Override
				public void onFinish()
				{
					// Fill the bar
					int finish = 200 - progress;
					progressTicks++;
					progress += finish;
					// Update progress bar
					timerBar.setProgress(progress);
					///////////////////////////////////////////////////////////
					onRoundTimeout();
				}
			}.start();
		} catch (Exception e)
		{
		}
	}

	// Show players missing from the last player list
	////////////////////////////////////////////////////////////////////////////
	protected void updateVisiblePlayers()
	{
		try
		{
			// Active players missing from the latest list blink, or stop blinking while paused.
			// Nothing changes in round 5.
			int size = playersList.size();
			if (5 == round)
			{
				return;
			}
			for (int s = 0; s < size; s++)
			{
				Player player = playersList.get(s);
				String pid = player.getId();
				boolean missing = listedIds.get(pid) == null;
				boolean active = player.isActive();
				if (missing && active)
				{
					refreshPlayerView(player);
				}
			}
		} catch (Exception e)
		{
		}
	}

	protected void refreshPlayerView(Player player)
	{
		try
		{
			if(paused)
			{
				player.stopBlink();
			} else
			{
				player.startBlink();
			}
			////
		} catch (Exception e)
		{
		}
	}

	protected void onPlayerTapped(final int index)
	{
		// Moves the own player locally first, and sends 5|id|tile|round|ms only if the move
		// succeeded. end is updated on every move, so sendRoundStats reports the time of the last
		// move.
		try
		{
			// Ignore tap on own tile
			if (getCurrentTileId() == index)
			{
				return;
			}

			// Position player to tile	index
			boolean moved = movePlayer(myIndex, index); if(!moved) {return;};
			////
			end = System.currentTimeMillis();
			//// Calculate answer time
			long ms = end - start;
			if(0 > ms) {ms = 0;};
			String set = String.valueOf(getRound());
			String type = String.valueOf(5);
			String tile = String.valueOf(index);
			String time = String.valueOf(ms);
			String data = type + "|" + this.id + "|"
			+ tile + "|" + set + "|" + time;
			////////////////////////////////////////////////////////////////////
			client.send(data);
		} catch (Exception e)
		{
		}
	}

	protected void hideBoard()
	{
		try
		{
			answerLayout.setVisibility(View.GONE);
			timerBar.setProgress(0);
		} catch (Exception ignore)
		{
		}
	}

	public void tapBack(View view)
	{
		try
		{
			onBackPressed();
		} catch (Exception e)
		{
		}
	}

	protected void showAnswerLayout()
	{
		try
		{
			answerLayout.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.GONE);
		} catch (Exception ignore)
		{
		}
	}

	protected int getRound()
	{
		return round;
	}

	protected boolean isCurrentRound(String round)
	{
		// Round text that is not a number counts as not current.
		try
		{
			if (Integer.parseInt(round) == getRound())
			{
				return true;
			}
		} catch (Exception e)
		{
		}
		return false;
	}

	@Override
	public void onStart()
	{
		try
		{
			super.onStart();
			// Only the first start looks up a room; a return (from Leaders or Home) goes on where it was.
			if (0 != phase) {return;};
			// A cooldown leaves phase at 0, so the room lookup never starts.
			boolean active = isCooldownActive();
			if (active)
			{
				return;
			}
			// Retrieve game data
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					dispatchPhase();
				}
			}, 550);
		} catch (Exception e)
		{
		}
	}

	protected void dispatchPhase()
	{
		try
		{
			// Does nothing once the game is finished.
			if(finished) {return;};
		switch (phase)
		{
			////////////////////////////////////////////////////////////////////
			// Request manager
			case 0:
				try
				{
					requestManagerState();
				} catch (Exception e)
				{
				}
				break;
			////////////////////////////////////////////////////////////////////
			// Connect to the room
			case 1:
				try
				{
					connectToRoom();
				} catch (Exception e)
				{
				}
				break;
			////////////////////////////////////////////////////////////////////
			// Next round
			case 3:
				try
				{
					advanceRound();
				} catch (Exception e)
				{
				}
				break;
			////////////////////////////////////////////////////////////////////
			// Round time is over
			case 5:
				try
				{
					startReveal();
				} catch (Exception e)
				{
				}
				break;
			////////////////////////////////////////////////////////////////////
			case 6:
				try
				{
					stopGame();
				} catch (Exception e)
				{
				}
				break;
			////////////////////////////////////////////////////////////////////
		}
		} catch(Exception e) { };
	}

	@Override
	public void onPause()
	{
		try
		{
			paused = true;
		} catch (Exception e)
		{
		}
		super.onPause();
	}

	protected void requestManagerState()
	{
		try
		{
			String device = UiUtils.buildDeviceQuery(this);
			// Get user name
			String user = AppConfig.getPlayerName(this);
			// The device query comes encoded; the user name is encoded here.
			String url = "https://game.example/quiz/manager.php?ac=0" + device + AppConfig.nicknameParam + Uri.encode(user);
			asyncRequest(url);
			// Sounds are loaded here, along with the first request.
			Sounds.init(this);
		} catch (Exception e)
		{
		}
	}

	protected void showJoinError()
	{
		// Same steps as showGenericError, but with the connection error text.
		try
		{
			// Error
			String error = UiUtils.capitalize(getResources().getString(R.string.error));
			error += ": ";
			String err = UiUtils.capitalize(getResources().getString(R.string.connectionError));
			// Show error dialog
			showDialogOnUi(error + err);
			// Stop game
			stopGame();
		} catch (Exception e)
		{
		}
	}

	////////////////////////////////////////////////////////////////////////////
// Leave the activity on resume if the game is over
////////////////////////////////////////////////////////////////////////////
	@Override
	public void onResume()
	{
		try
		{
			// A finished game leaves on return: after the last round it leaves at once, otherwise
			// through the hide animation.
			boolean last = (5 == round);
			////
			paused = false;
			////////////////////////////////////////////////////////////////////
			boolean finish = finished && last;
			if(finish)
			{
				finishRequested = true;
			}
			////
			if (finished)
			{
				onBackPressed();
			}
		} catch (Exception e)
		{
		}
		super.onResume();
	}

	// Move a player to a tile
	////////////////////////////////////////////////////////////////////////////
	protected boolean movePlayer(int playerIndex, int tileIndex)
	{
		try
		{
			// The free seat is found before assignTile records the move, so the seat search sees
			// only the other players on the target tile.
			int size = playersList.size();
			int tileSize = tiles.length;
			boolean check = true;
			// playerIndex must point into playersList. A negative tile index passes this check but
			// fails in computeTilePoint.
			check = check && (0 <= playerIndex) && (playerIndex < size);
			check = check && (tileIndex < tileSize);
			if(check)
			{
				Player player = playersList.get(playerIndex);
				// Update position
				int seat = findFreeSeat(tileIndex);
				Point newPoint = computeTilePoint(tileIndex, seat, player.width, player.height);
				player.setPoint(newPoint);
				// Update tile index and seat
				player.assignTile(tileIndex, seat);
				return true;
			}
		} catch (Exception e)
		{
		}
		////////////////////////////////////////////////////////////////////////
		return false;
	}

	// Add a player, reusing the first idle slot
	////////////////////////////////////////////////////////////////////////////
	protected int addPlayer(int avatar, String name, String id, boolean shown)
	{
		// Returns the slot used, or 0 if creating the Player threw.
		int index = 0;
		try
		{
			// An inactive player gives up its slot to the next player added, and its old object
			// stays in playersById under its id until the same id is added again.
			int find = findFirstIdlePlayer(); boolean reuse = (find > -1);
			Player player;
			boolean self = id.equals(this.id);
			boolean show = shown || self;
			// Avatar position index
			index = reuse ? find : (playersList.size());
			// Generate new player
			player = new Player(this, tileContainer, avatar, index, id, name, show);
			// Replace first idle player
			if(reuse) {playersList.set(find, player);} else // Insert new player
			{
				playersList.add(player);
			};
			////////////////////////////////////////////////////////////////////
			// Remember own index
			if(self) { myIndex = index; };
			int length = playersList.size();
			// playersById maps ids to the newest Player object, replacing any earlier one with the
			// same id.
			playersById.put(id, player); length = playersById.size();
			///////// ///////// ///////// ///////// ///////// ///////// /////////
		} catch (Exception e)
		{
		}
		return index;
	}

	// Find index of first players is not active
	////////////////////////////////////////////////////////////////////////////
	protected int findFirstIdlePlayer()
	{
		// -1 when every player is active.
		int find = -1;
		try
		{
			int size = playersList.size();
			for (int s = 0; s < size; s++)
		{
			if (!playersList.get(s).isActive())
			{
				return s;
			}
		}
		} catch (Exception e)
		{
		}
		return find;
	}

	// Check if an active player has the given id
	////////////////////////////////////////////////////////////////////////////
	protected boolean hasActivePlayer(String id)
	{
		boolean exist = false;
		try
		{
			int size = playersList.size();
			for (int s = 0; s < size; s++)
		{
			Player player = playersList.get(s);
			String pid = player.getId();
			boolean active = player.isActive();
			if (id.equals(pid) && active)
			{
				return true;
			}
		}
		} catch (Exception e)
		{
		}
		return exist;
	}

	protected void showNextRound()
	{
		// Called from openLeaders, startReveal and the round broadcast. It clears the board, sends
		// 9|id, and 1700 ms later phase 3 makes dispatchPhase start the next round.
		try
		{
			////////////////////////////////////////////////////////////////////
			phase = 3;
			questionText.setVisibility(View.GONE);
			////////////////////////////////////////////////////////////////////
			hideBoard();
			resetPlayers();
			// Clear tiles for the next round
			clearTiles();
			////////////////////////////////////////////////////////////////////
			String data = String.valueOf(9) + "|" + this.id;
			client.send(data);
			////////////////////////////////////////////////////////////////////
			// New round will start after 1700 ms delay
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					dispatchPhase();
				}
			}, 1700);
		} catch (Exception e)
		{
		}
	}

	protected void clearTiles()
	{
		try
		{
			// The fresh array lets createTile fill new slots, and findTileAt finds no tile on its
			// null entries until then.
			for (int s = 0; s < tiles.length; s++)
		{
			// Clear the tile
			tiles[s].removeFromParent();
		}
		// Select a new array of tiles
		tiles = new Tile[4];
		} catch (Exception e)
		{
		}
	}

	@Override
	////////////////////////////////////////////////////////////////////////////
	public void onBackPressed()
	{
		try
		{
			// Back works in two steps: the first call starts the hide animation and
			// finishWithDelay, and the second, 550 ms later, finds finishRequested set and goes
			// back for real.
			if (finishRequested)
			{
				super.onBackPressed();
			} else
			{
				UiUtils.hideCircular(overlay, xPos, yPos);
				// Wait 550 ms before going back
				finishWithDelay();
			}
		} catch (Exception ignore)
		{
		}
	}

	@Override
	//////////////////////////////////////////////////////////////////////////
	public void finish()
	{
		super.finish();
		try
		{
			// Runs on every finish, so the socket is closed however the activity is left.
			stopGame();
		} catch (Exception e)
		{
		}
	}

	@Override
	public void onDestroy()
	{
		try
		{
			// Undoes the registration made in onCreate.
			unregisterRoundReceiver();
		} catch(Exception e) { };
		super.onDestroy();
	}

	////////////////////////////////////////////////////////////////////////////
	// Responding to touch events on the game scene
	////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every event is reported as handled. Only ACTION_UP during phase 4 on a tile moves the
		// own player.
		boolean handled = true;
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			try
			{
				// Get touch coordinate
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				boolean go = phase == 4;
				// Taps only count while phase is 4
				if (!go)
				{
					return true;
				}
				// Find tile which was tapped
				int tapped = findTileAt(x, y);
				if (tapped > -1)
				{
					onPlayerTapped(tapped);
				}
			} catch (Exception ignore)
			{
			}
		}
		return handled;
	}

	////////////////////////////////////////////////////////////////////////////
	// Register broadcast for the finish round
	////////////////////////////////////////////////////////////////////////////
	protected void registerRoundReceiver()
	{
		try
		{
			// LocalBroadcastManager delivers only broadcasts sent within this process.
			LocalBroadcastManager.getInstance(this).registerReceiver(this.roundReceiver, new IntentFilter("event_last_round"));
		} catch (Exception e)
		{
		}
	}

	// Undo broadcast registration in onDestroy
	////////////////////////////////////////////////////////////////////////////
	protected void unregisterRoundReceiver()
	{
		try
		{
			LocalBroadcastManager.getInstance(GameActivity.this).unregisterReceiver(GameActivity.this.roundReceiver);
		} catch (Exception e)
		{
		}
	}
}
