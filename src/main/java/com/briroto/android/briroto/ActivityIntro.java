/*
 * Runs a scrolling intro tour whose scenes animate in as the user scrolls down and animate out as
 * the user scrolls back up. onCreate records that the intro was viewed, wires the skip link,
 * builds ten ScrollTrigger thresholds, looks up every scene view and hides them with initScenes.
 * onScrollChanged compares each trigger's y value with the bottom edge of the visible area and
 * dispatches to the matching playScene or resetScene method, using each trigger's triggered flag
 * so a scene fires once per crossing. The scene 3 timer is driven by a posted Runnable that steps
 * the shared _timerDuration field, and showIntro chooses between this tour and the personalize
 * screen based on the language resource.
 */
package com.briroto.android.briroto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briroto.android.briroto.controls.ObservableScrollView;
import com.briroto.android.briroto.controls.TimerControl;
import com.briroto.android.hal.Helpers;

import java.util.Random;

public class ActivityIntro extends ActivityBase implements ScrollViewListener
{

    /**
     * Stored under the "IntroVersionViewed" preference the first time the tour opens.
     */
    public static final int INTRO_VERSION = 1;

    public ActivityIntro()
    {
        // Do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Show the layout
        setContentView(R.layout.activity_intro);

        // set intro version
        if (G.get().getIntPref("IntroVersionViewed", 0) <= 0)
        {
            G.get().putPref("IntroVersionViewed", INTRO_VERSION);
            G.get().commitPrefs();
        }

        // make skip button work
        findViewById(R.id.intro_skipText).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // Opens the personalize screen without finishing this one, so back returns to the
                // tour.
                Intent intent = new Intent(ActivityIntro.this, ActivityPersonalize.class);
                startActivity(intent);
            }

        });

        // Each array index matches a case number in both switches in onScrollChanged, so
        // reordering entries changes which scene fires. The y values are raw scroll pixels
        // compared with the viewport's bottom edge. Entries 6 and 7 share 1820, so scenes 3b and
        // 3c start on the same scroll event.
        _triggers = new ScrollTrigger[10];
        _triggers[0] = new ScrollTrigger(this);
        _triggers[0].y = 600;
        _triggers[1] = new ScrollTrigger(this);
        _triggers[1].y = 930;
        _triggers[2] = new ScrollTrigger(this);
        _triggers[2].y = 1080;
        _triggers[3] = new ScrollTrigger(this);
        _triggers[3].y = 1165;
        _triggers[4] = new ScrollTrigger(this);
        _triggers[4].y = 1330;
        _triggers[5] = new ScrollTrigger(this);
        _triggers[5].y = 1640;
        _triggers[6] = new ScrollTrigger(this);
        _triggers[6].y = 1820;
        _triggers[7] = new ScrollTrigger(this);
        _triggers[7].y = 1820;
        _triggers[8] = new ScrollTrigger(this);
        _triggers[8].y = 2180;
        _triggers[9] = new ScrollTrigger(this);
        _triggers[9].y = 2300;

        // Reset for each new instance so scene 1 can play once per creation.
        _scene1_hasPlayed = false;

        _scrollView = (ObservableScrollView)findViewById(R.id.intro_scrollview);
        _scrollView.setScrollViewListener(this);

        // init scene views
        _scene0_ScrollDown = (ImageView)findViewById(R.id.intro_scene0_arrow_wrapper);
        _scene1_ScrollDown = (ImageView)findViewById(R.id.scene1_scroll);
        _scene2_ScrollDown = (ImageView)findViewById(R.id.scene2_scroll);
        _scene3_ScrollDown = (ImageView)findViewById(R.id.scene3_scroll);
        _scene4_ScrollDown = (ImageView)findViewById(R.id.scene4_scroll);

        _scene1_Status = (RelativeLayout)findViewById(R.id.scene1_status);
        _scene1_Message = (ImageView)findViewById(R.id.scene1_message);
        _scene1_Arrow = (RelativeLayout)findViewById(R.id.scene1_arrow);

        _scene2_Arrow1 = (ImageView)findViewById(R.id.scene2_arrow1);
        _scene2_Arrow2 = (ImageView)findViewById(R.id.scene2_arrow2);
        _scene2_Arrow3 = (ImageView)findViewById(R.id.scene2_arrow3);

        _scene2_Person1 = (ImageView)findViewById(R.id.scene2_img1);
        _scene2_Person2 = (ImageView)findViewById(R.id.scene2_img2);
        _scene2_Person3 = (ImageView)findViewById(R.id.scene2_img3);

        _scene2_SendBubble = (ImageView)findViewById(R.id.scene2_sendbubble);
        _scene2_SocialBubble = (ImageView)findViewById(R.id.scene2_socialbubble);

        _scene2_Facebook = (ImageView)findViewById(R.id.scene2_facebook);
        _scene2_Twitter = (ImageView)findViewById(R.id.scene2_twitter);
        _scene2_NoAppBubble = (ImageView)findViewById(R.id.scene2_noappbubble);

        _scene3_TimerBubble = (ImageView)findViewById(R.id.scene3_timerbubble);
        _scene3_SendBubble = (ImageView)findViewById(R.id.scene3_sendbubble);

        _scene3_Timer = (TimerControl)findViewById(R.id.timer_control);
        // The tour's demo timer uses the same two typefaces as the real duration screen.
        _scene3_Timer.setTypefaces(G.get().getTypeface(0), G.get().getTypeface(1));

        _scene4_GroupsBubble = (ImageView)findViewById(R.id.scene4_groups_bubble);
        _scene4_RequestBubble = (ImageView)findViewById(R.id.scene4_request_bubble);
        _scene4_GroupsIcon = (ImageView)findViewById(R.id.scene4_groups_icon);
        _scene4_RequestIcon = (ImageView)findViewById(R.id.scene4_request_icon);
        _scene4_Text = (TextView)findViewById(R.id.intro_scene4_text);

        // Must run after every scene view has been looked up, because it starts animations on all
        // of them.
        initScenes();
    }

    @Override
    public void onScrollChanged(ObservableScrollView v, int l, int t, int oldl, int oldt)
    {
        v.scrollTo(l, t);

        int viewYPos = t;
        // Example: with t = 400 and a height of 800, viewBottom is 1200, so triggers at 600, 930,
        // 1080 and 1165 fire while 1330 does not yet.
        int viewBottom = viewYPos + _scrollView.getHeight();

        for (int i = 0; i < _triggers.length; i++)
        {
            // A trigger fires once its y is above the bottom edge. The flag keeps later scroll
            // events from replaying it until it has been reset.
            if (_triggers[i].y < viewBottom)
            {
                if (_triggers[i].triggered == 0)
                {

                    // Set before the scene runs, so each crossing starts a scene's animations only
                    // once.
                    _triggers[i].triggered = 1;

                    switch (i)
                    {

                        case 0:
                            playScene1();
                            break;

                        case 1:
                            playScene2a();
                            break;

                        case 2:
                            playScene2b();
                            break;

                        case 3:
                            playScene2c();
                            break;

                        case 4:
                            playScene2d();
                            break;

                        case 5:
                            playScene3a();
                            break;

                        case 6:
                            playScene3b();
                            break;

                        case 7:
                            playScene3c();
                            break;

                        case 8:
                            playScene4a();
                            break;

                        case 9:
                            playScene4b();
                            break;

                        default:
                            break;
                    }
                }
            }
            else if (_triggers[i].triggered == 1)
            {

                // Reached when a fired trigger falls below the bottom edge again. Trigger 0 has no
                // reset case; its flag clears, but playScene1 refuses to replay because of
                // _scene1_hasPlayed.
                _triggers[i].triggered = 0;

                switch (i)
                {

                    case 1:
                        resetScene2a();
                        break;

                    case 2:
                        resetScene2b();
                        break;

                    case 3:
                        resetScene2c();
                        break;

                    case 4:
                        resetScene2d();
                        break;

                    case 5:
                        resetScene3a();
                        break;

                    case 6:
                        resetScene3b();
                        break;

                    case 7:
                        resetScene3c();
                        break;

                    case 8:
                        resetScene4a();
                        break;

                    case 9:
                        resetScene4b();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public void initScenes()
    {
        // A single Animation instance is shared by all five scroll arrows, so they pulse together.
        Animation a = AnimationUtils.loadAnimation(this, R.anim.intro_pulse);
        _scene0_ScrollDown.startAnimation(a);
        _scene1_ScrollDown.startAnimation(a);
        _scene2_ScrollDown.startAnimation(a);
        _scene3_ScrollDown.startAnimation(a);
        _scene4_ScrollDown.startAnimation(a);

        // Every view a scene later fades in starts hidden. The scene 2 arrows are not in this
        // list; their own animations in playScene2a drive them.
        a = AnimationUtils.loadAnimation(this, R.anim.intro_hide);
        _scene1_Arrow.startAnimation(a);
        _scene1_Status.startAnimation(a);
        _scene1_Message.startAnimation(a);

        _scene2_Person1.startAnimation(a);
        _scene2_Person2.startAnimation(a);
        _scene2_Person3.startAnimation(a);
        _scene2_SendBubble.startAnimation(a);
        _scene2_SocialBubble.startAnimation(a);
        _scene2_Facebook.startAnimation(a);
        _scene2_Twitter.startAnimation(a);
        _scene2_NoAppBubble.startAnimation(a);

        _scene3_TimerBubble.startAnimation(a);
        _scene3_SendBubble.startAnimation(a);
        // Starting from 0 lets playScene3b count up from an empty timer.
        _timerDuration = 0;
        _scene3_Timer.setDurationMode(_timerDuration);

        _scene4_GroupsBubble.startAnimation(a);
        _scene4_RequestBubble.startAnimation(a);
        _scene4_GroupsIcon.startAnimation(a);
        _scene4_RequestIcon.startAnimation(a);
    }

    public void playScene1()
    {
        // Guards against replaying, since trigger 0 can fire again after scrolling back up.
        if (!_scene1_hasPlayed)
        {

            _scene1_hasPlayed = true;
            // msg
            Animation a = AnimationUtils.loadAnimation(this, R.anim.intro_fadein);
            // The message fades in 1.5 s after the arrow and status animations start.
            a.setStartOffset(1500);
            _scene1_Message.startAnimation(a);

            // arrow
            a = AnimationUtils.loadAnimation(this, R.anim.intro_arrow);
            _scene1_Arrow.startAnimation(a);

            // status
            a = AnimationUtils.loadAnimation(this, R.anim.intro_status);
            _scene1_Status.startAnimation(a);
        }
    }

    public void playScene2a()
    {
        // The three arrows start together after 100 ms. The people then fade in at 300, 500 and
        // 700 ms, one after another.
        Animation a = AnimationUtils.loadAnimation(this, R.anim.intro_sendarrowanim);
        a.setStartOffset(100);
        _scene2_Arrow1.startAnimation(a);

        a = AnimationUtils.loadAnimation(this, R.anim.intro_sendarrowanim2);
        a.setStartOffset(100);
        _scene2_Arrow2.startAnimation(a);

        a = AnimationUtils.loadAnimation(this, R.anim.intro_sendarrowanim3);
        a.setStartOffset(100);
        _scene2_Arrow3.startAnimation(a);

        a = AnimationUtils.loadAnimation(this, R.anim.intro_fadein);
        a.setStartOffset(300);
        _scene2_Person1.startAnimation(a);

        a = AnimationUtils.loadAnimation(this, R.anim.intro_fadein);
        a.setStartOffset(500);
        _scene2_Person2.startAnimation(a);

        a = AnimationUtils.loadAnimation(this, R.anim.intro_fadein);
        a.setStartOffset(700);
        _scene2_Person3.startAnimation(a);
    }

    public void playScene2b()
    {
        // send bubble
        Animation a = AnimationUtils.loadAnimation(this, R.anim.intro_fadein);
        a.setStartOffset(0);
        _scene2_SendBubble.startAnimation(a);
    }

    public void playScene2c()
    {
        // social sharing
        Animation a = AnimationUtils.loadAnimation(this, R.anim.intro_fadein);
        // The social bubble appears first, then Facebook at 200 ms and Twitter at 300 ms.
        a.setStartOffset(0);
        _scene2_SocialBubble.startAnimation(a);

        a = AnimationUtils.loadAnimation(this, R.anim.intro_fadein);
        a.setStartOffset(200);
        _scene2_Facebook.startAnimation(a);

        a = AnimationUtils.loadAnimation(this, R.anim.intro_fadein);
        a.setStartOffset(300);
        _scene2_Twitter.startAnimation(a);
    }

    public void playScene2d()
    {
        // no app bubble
        Animation a = AnimationUtils.loadAnimation(this, R.anim.intro_fadein);
        a.setStartOffset(0);
        _scene2_NoAppBubble.startAnimation(a);
    }

    public void playScene3a()
    {
        // timer bubble
        Animation a = AnimationUtils.loadAnimation(this, R.anim.intro_fadein);
        // The timer bubble fades in after a 300 ms delay.
        a.setStartOffset(300);
        _scene3_TimerBubble.startAnimation(a);
    }

    public void playScene3b()
    {
        // inflate gradually
        _timerDelta = 5;
        _scene3_Timer.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Steps stop once the value hits its bound. Because 45 is a multiple of 5, the
                // count lands exactly on 0 or 45.
                if ((_timerDelta < 0 && _timerDuration > 0) || (_timerDelta > 0 && _timerDuration < 45))
                {
                    _timerDuration += _timerDelta;
                    _scene3_Timer.postDelayed(this, 50);
                }
                // Runs on every step, including the last, converting minutes to milliseconds: 45
                // becomes 2,700,000 ms.
                _scene3_Timer.setDurationMode(_timerDuration * 60 * 1000);
            }

        });

    }

    public void playScene3c()
    {
        // random on-my-way
        randomScene4Text();

        Animation a = AnimationUtils.loadAnimation(this, R.anim.intro_fadein);
        a.setStartOffset(400);
        _scene3_SendBubble.startAnimation(a);

    }

    public void playScene4a()
    {
        // groups
        Animation a = AnimationUtils.loadAnimation(this, R.anim.intro_fadein);
        // The groups icon appears first, and the bubble follows 200 ms later.
        a.setStartOffset(0);
        _scene4_GroupsIcon.startAnimation(a);

        a = AnimationUtils.loadAnimation(this, R.anim.intro_fadein);
        a.setStartOffset(200);
        _scene4_GroupsBubble.startAnimation(a);
    }

    public void playScene4b()
    {
        // requests
        Animation a = AnimationUtils.loadAnimation(this, R.anim.intro_fadein);
        // The same staggering as playScene4a: the request icon first, then the bubble at 200 ms.
        a.setStartOffset(0);
        _scene4_RequestIcon.startAnimation(a);

        a = AnimationUtils.loadAnimation(this, R.anim.intro_fadein);
        a.setStartOffset(200);
        _scene4_RequestBubble.startAnimation(a);
    }

    public void resetScene1()
    {
    }

    // on my way
    public void resetScene2a()
    {
        // One fade-out instance is shared by the three arrows. The people fade 100 ms later.
        Animation a = AnimationUtils.loadAnimation(this, R.anim.intro_fadeout);
        _scene2_Arrow1.startAnimation(a);
        _scene2_Arrow2.startAnimation(a);
        _scene2_Arrow3.startAnimation(a);

        a = AnimationUtils.loadAnimation(this, R.anim.intro_fadeout);
        a.setStartOffset(100);
        _scene2_Person1.startAnimation(a);
        _scene2_Person2.startAnimation(a);
        _scene2_Person3.startAnimation(a);
    }

    public void resetScene2b()
    {
        Animation a = AnimationUtils.loadAnimation(this, R.anim.intro_fadeout);
        _scene2_SendBubble.startAnimation(a);
    }

    public void resetScene2c()
    {
        // Reverses playScene2c: the Twitter and Facebook icons fade first, then the social bubble
        // after 100 ms.
        Animation a = AnimationUtils.loadAnimation(this, R.anim.intro_fadeout);
        _scene2_Twitter.startAnimation(a);
        _scene2_Facebook.startAnimation(a);

        a = AnimationUtils.loadAnimation(this, R.anim.intro_fadeout);
        a.setStartOffset(100);
        _scene2_SocialBubble.startAnimation(a);
    }

    public void resetScene2d()
    {
        Animation a = AnimationUtils.loadAnimation(this, R.anim.intro_fadeout);
        _scene2_NoAppBubble.startAnimation(a);
    }

    // time to destination
    public void resetScene3a()
    {
        Animation a = AnimationUtils.loadAnimation(this, R.anim.intro_fadeout);
        // The 200 ms delay lets the timer bubble stay briefly while the timer deflates.
        a.setStartOffset(200);
        _scene3_TimerBubble.startAnimation(a);
    }

    public void resetScene3b()
    {
        // deflate gradually
        _timerDelta = -5;
        _scene3_Timer.post(new Runnable()
        {
            @Override
            public void run()
            {
                if ((_timerDelta < 0 && _timerDuration > 0) || (_timerDelta > 0 && _timerDuration < 45))
                {
                    _timerDuration += _timerDelta;
                    _scene3_Timer.postDelayed(this, 50);
                }
                _scene3_Timer.setDurationMode(_timerDuration * 60 * 1000);
            }

        });

    }

    public void resetScene3c()
    {
        Animation a = AnimationUtils.loadAnimation(this, R.anim.intro_fadeout);
        _scene3_SendBubble.startAnimation(a);

    }

    // groups
    public void resetScene4a()
    {
        // Reverses playScene4a: the bubble fades first, then the icon at 200 ms.
        Animation a = AnimationUtils.loadAnimation(this, R.anim.intro_fadeout);
        a.setStartOffset(0);
        _scene4_GroupsBubble.startAnimation(a);

        a = AnimationUtils.loadAnimation(this, R.anim.intro_fadeout);
        a.setStartOffset(200);
        _scene4_GroupsIcon.startAnimation(a);
    }

    // requests
    public void resetScene4b()
    {
        // Reverses playScene4b: the request bubble fades first, then the icon at 200 ms.
        Animation a = AnimationUtils.loadAnimation(this, R.anim.intro_fadeout);
        a.setStartOffset(0);
        _scene4_RequestBubble.startAnimation(a);

        a = AnimationUtils.loadAnimation(this, R.anim.intro_fadeout);
        a.setStartOffset(200);
        _scene4_RequestIcon.startAnimation(a);
    }

    private void randomScene4Text()
    {
        String[] scene4_text = getResources().getStringArray(R.array.scene4_onmywayrand);
        // nextInt(length) returns an index from 0 to length - 1. The array must be non-empty,
        // because nextInt(0) throws.
        _scene4_Text.setText(scene4_text[rnd.nextInt(scene4_text.length)]);
    }

    /**
     * Static, so one generator is shared by every instance of the tour.
     */
    private static Random rnd = new Random();

    ScrollTrigger[] _triggers;
    /**
     * Counted in minutes and multiplied to milliseconds only when handed to the timer control.
     */
    int _timerDuration = 0;
    /**
     * Only the sign and size of the step matter: +5 counts up and -5 counts down.
     */
    int _timerDelta = 5;

    // scene 1
    Boolean _scene1_hasPlayed = false;

    // scene 2a
    ImageView _scene2_Arrow1;
    ImageView _scene2_Arrow2;
    ImageView _scene2_Arrow3;

    ImageView _scene2_Person1;
    ImageView _scene2_Person2;
    ImageView _scene2_Person3;

    // scene 2b
    ImageView _scene2_SendBubble;

    // scene 2c
    ImageView _scene2_SocialBubble;
    ImageView _scene2_Facebook;
    ImageView _scene2_Twitter;

    // scene 2d
    ImageView _scene2_NoAppBubble;

    // scene 3a
    ImageView _scene3_TimerBubble;

    // scene 3b
    TimerControl _scene3_Timer;

    // scene3c
    ImageView _scene3_SendBubble;

    ObservableScrollView _scrollView;

    ImageView _scene0_ScrollDown;
    ImageView _scene1_ScrollDown;
    ImageView _scene2_ScrollDown;
    ImageView _scene3_ScrollDown;
    ImageView _scene4_ScrollDown;

    RelativeLayout _scene1_Status;
    ImageView _scene1_Message;
    RelativeLayout _scene1_Arrow;

    // scene 4
    ImageView _scene4_GroupsBubble;
    ImageView _scene4_GroupsIcon;
    ImageView _scene4_RequestBubble;
    ImageView _scene4_RequestIcon;
    TextView _scene4_Text;

    // helper/static function
    public static void showIntro(Activity a)
    {

        // Only a non-empty language code starting with "en", in any case, shows the tour.
        String language = G.get().getString(R.string.language_iso2);
        boolean english = false;
        if (!Helpers.isEmpty(language) && language.toLowerCase().startsWith("en"))
        {
            english = true;
        }

        Intent intent;

        if (english)
        {
            intent = new Intent(a, ActivityIntro.class);
        }
        else
        {
            // skip intro if not english, go straight to personalize
            intent = new Intent(a, ActivityPersonalize.class);
        }

        // The calling activity is not finished and stays behind the new screen.
        a.startActivity(intent);
    }

    // struct for storing state of y position triggers
    static class ScrollTrigger
    {

        /**
         * The owner reference is stored but is not read by anything shown here.
         */
        ScrollTrigger(ActivityIntro owner)
        {
            _owner = owner;
        }

        /**
         * Scroll threshold in pixels, compared against the bottom edge of the visible area.
         */
        public int y;

        /**
         * 0 means the trigger has not yet fired or has been reset, and 1 means its scene has
         * played.
         */
        public byte triggered;

        final ActivityIntro _owner;
    }

}
