package com.samsung.android.sdk.cup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LongSparseArray;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.CRC32;

/**
 * Panel Dialog를 구성하고 화면에 표시, 관리하기 위한 클래스이다.
 * Scup이 초기화된 이후에만 생성할 수 있다.
 */
public class ScupDialog {

    /**
     * 애니메이션이 없는 Dialog 타입이다.
     */
    public static final int ANIMATION_NONE					= 0;

    /**
     * 이동 애니메이션을 갖는 Dialog 타입이다.
     */
    public static final int ANIMATION_TRANSLATE			= 1;
    /**
     * X축을 기준으로 회전하는 애니메이션을 갖는 Dialog 타입이다.
     */
    public static final int ANIMATION_ROTATE_X			= 2;

    /**
     * 알파(페이드) 애니메이션을 갖는 Dialog 타입이다.
     */
    public static final int ANIMATION_ALPHA				= 3;

    /**
     * 역방향 이동 애니메이션을 갖는 Dialog 타입이다.
     */
    public static final int ANIMATION_TRANSLATE_REVERSE = 4;

    /**
     * 하단 버튼 없이 표시하도록 하는 플래그이다.
     * 다른 애니메이션 타입과 결합되어 사용된다.
     * <code>dialog = new ScupDialog(context, ScupDialog.ANIMATION_TRANSLATE | ScupDialog.ANIMATION_WITHOUT_BUTTON);</code>
     */
    public static final int ANIMATION_WITHOUT_BUTTON	= 0x100;


    /**
     * Toast Message 표시 시에 토스트 Text가 짧게 나타나는 기본 형태이다.
     */
    public static final int TOAST_DURATION_SHORT = 0;

    /**
     * Toast Message 표시 시에 토스트 Text가 길게 표시 되도록 한다.
     */
    public static final int TOAST_DURATION_LONG  = 1;


    /**
     * 위젯 정렬을 지정하지 않는다.
     */
    public static final int WIDGET_ALIGN_NONE					= 0;

    /**
     * 위젯들을 세로 방향 중앙에 정렬한다.
     */
    public static final int WIDGET_ALIGN_VERTICAL_CENTER		= 1;

    /**
     * 위젯들을 가로 방향 중앙에 정렬한다.
     */
    public static final int WIDGET_ALIGN_HORIZONTAL_CENTER		= 2;

    /**
     * 타이틀 영역의 보더 라인이 표시되지 않는 형태이다.
     */
    public static final int TITLE_BORDER_NONE					= 0;


    /**
     * 타이틀 영역에 밑줄 형태의 보더 라인이 표시되는 형태이다.
     */
    public static final int TITLE_BORDER_UNDERLINE				= 4;


    /**
     * 짧은 진동 타입이다.
     */
    public static final int VIBRATION_TYPE_SHORT				= 5;

    /**
     * 중간 길이 진동 타입이다.
     */
    public static final int VIBRATION_TYPE_MID				= 8;

    /**
     * 긴 진동 타입이다.
     */
    public static final int VIBRATION_TYPE_LONG				= 7;

    /**
     * 타이틀 텍스트 크기의 최대값이다.
     */
    public static final int TITLE_TEXT_SIZE_MAX					= 16;
    /**
     * 타이틀 보더 스타일 값의 상한(미포함)이다.
     */
    public static final int TITLE_BORDER_MAX					= 5;

    private static final String TAG = ScupDialog.class.getSimpleName();

    private static CommandWriter communicator;

    /**
     * Dialog ids are process-wide and rise by one per dialog from 100. Being a short, the counter
     * wraps after 32767.
     */
    private static short nextDialogId = 100;

    private static int connectionCount;

    private static ArrayList<ScupDialog> dialogStack;

    private final Handler handler;

    private final Context context;

    /**
     * Widget ids are per dialog and start at 10001.
     */
    private short nextWidgetId = 10001;

    private short dialogId = 0;

    private ActionButtonClickListener actionButtonClickListener = null;

    private TitleButtonClickListener titleButtonClickListener = null;

    private BackPressedListener backPressedListener = null;

    private GestureListener gestureListener = null;

    private UpdateCompleteListener updateCompleteListener = null;

    // dialog state values
    private final LongSparseArray<CachedBitmap> bitmapCache = new LongSparseArray<CachedBitmap>();

    private final LinkedList<ScupWidgetBase> widgets = new LinkedList<ScupWidgetBase>();

    private int backgroundColor = Color.BLACK;

    private String title = "";

    private int titleTextColor = Color.WHITE;

    private float titleTextSize = 6f;

    private boolean titleTransparencyEnabled = false;

    private float screenWidth;

    private float screenHeight;

    private float screenDensity;

    private final int[] colors = new int[4];

    private boolean backEnabled = true;

    private boolean destroyed = false;

    private boolean created = false;

    private int titleBorderColor = 0xff48413c;

    private float titleBorderWidth = 0.25f;

    private int titleBorderStyle = TITLE_BORDER_UNDERLINE;

    private long backgroundImageKey = 0;

    private Bitmap backgroundImage;

    private final long[] imageKeys = new long[4];

    private final Bitmap[] images = new Bitmap[4];

    private Bitmap actionButtonImage;

    private long actionButtonImageKey = 0;

    private Bitmap titleImage;

    private long titleImageKey = 0;

    private Bitmap titleButtonImage;

    private long titleButtonImageKey = 0;

    private float widgetGap = 1.47f;

    private int widgetAlignment = WIDGET_ALIGN_NONE;

    private int dialogType;

    private int titleBackgroundColor = 0xffffff;

    private CaptureListener captureListener;

    /**
     * Sized for one full capture of 432 by 128 pixels at two bytes each (RGB_565): 432 * 128 * 2 =
     * 110592 bytes.
     */
    private final ByteBuffer captureBuffer = ByteBuffer.allocate(432 * 128 * 2);

    /**
     * onConnected adds the dialog that registered this listener. Disconnect and error events are
     * ignored.
     */
    private final CommandWriter.CommandListener communicatorListener = new CommandWriter.CommandListener() {
        @Override
        public int onDisconnected() {
            return 0;
        }

        @Override
        public int onError() {
            return 0;
        }

        @Override
        public int onConnected() {
            addDialog();
            return 0;
        }
    };

    /**
     * 기본 애니메이션({@link #ANIMATION_NONE})으로 Dialog를 생성한다.
     * 통신이 연결되어 있지 않으면 연결을 시작한다.
     * @param context 애플리케이션의 Context
     * @throws IllegalStateException Scup이 초기화되지 않은 경우
     * @throws IllegalArgumentException context가 null인 경우
     */
    public ScupDialog(Context context) {
        Log.i(TAG, "New Dialog");

        // Scup must be initialized first.
        if (!Scup.isInitialized()) {
            throw new IllegalStateException("Scup is not initialized");
        }

        if (context == null) {
            throw new IllegalArgumentException("context can not be null.");
        }
        this.context = context;
        this.handler = new Handler();

        dialogType =  ANIMATION_NONE;

        // The stack and the communicator are static and shared by all dialogs; the first dialog
        // creates both.
        if (dialogStack == null) {
            dialogStack = new ArrayList<ScupDialog>();
        }
        dialogId = allocateId();

        // The listener is registered by the dialog that creates or reconnects the communicator, so
        // a later onConnected calls addDialog on that dialog. If connect has already succeeded when
        // it returns, the dialog is added directly.
        if (communicator == null) {
            communicator = ScupConnectorFactory.create(context);
            communicator.setListener(communicatorListener);
            communicator.connect("");
            if (communicator.isConnected()) {
                addDialog();
            }
        }
        else {
            if (communicator.isConnected()) {
                addDialog();
            }
            else {
                // When the shared communicator exists but is down, this dialog takes the listener
                // and reconnects, and is added once connected.
                communicator.setListener(communicatorListener);
                communicator.connect("");
            }
        }
        // Counted per dialog, even when adding fails. onDestroy decrements
        // it.
        connectionCount++;

        // Slot 3 stays 0, and applyColors compares and sends all four slots.
        this.colors[0] = 0xff48413c;
        this.colors[1] = 0xff635d59;
        this.colors[2] = 0xffff0000;
    }

    /**
     * A parse failure leaves the previous values, which start at 0. The communicator must be a
     * ScupConnector or the cast throws.
     */
    private void loadScreenConfig() {

        // read screen configurations
        CommandWriter communicator = getCommunicator();

        if (communicator == null) {
            throw new IllegalStateException("not binded");
        }

        try {
            screenWidth  = Float.parseFloat(((ScupConnector) communicator).getProperty("WIDTH"));
            screenHeight = Float.parseFloat(((ScupConnector) communicator).getProperty("HEIGHT"));
            screenDensity = Float.parseFloat(((ScupConnector) communicator).getProperty("DPI"));
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void recoverDialog() {
        Log.i(TAG, "Dialog recovery is requested");
        // Message 2 on the dialog class requests recovery. restoreState later resends all state
        // and ends with message 3.
        communicator.writeHeader(dialogId, dialogId, 2, 2); // request recovery
        // Packs the id into both halves of one int, so id 100 gives (100 << 16) | 100 = 6553700.
        communicator.writeInt((getId() << 16) | getId(), false);
        communicator.send();
    }

    void removeDialog() {
        Log.i(TAG, "Remove dialog");
        communicator.writeHeader(dialogId, dialogId, 2, 1);
        communicator.writeEmpty();
        communicator.send();
    }

    short allocateId() {
        return nextDialogId++;
    }

    /**
     * Every command path goes through here, so any setter throws IllegalStateException before
     * onCreate and after onDestroy. The null checks that follow only matter once the shared
     * communicator has been cleared.
     */
    CommandWriter getCommunicator() {
        if (!created) {
            throw new IllegalStateException("OnCreate is not called");
        }
        if (destroyed) {
            throw new IllegalStateException("Dialog is already destroyed");
        }
        return communicator;
    }

    boolean isCreated() {
        return created;
    }

    /**
     * Dialog를 종료한다. 이미 종료된 Dialog에 대해서는 아무 동작도 하지 않는다.
     */
    public void finish() {
        Log.i(TAG, "Finish dialog");

        // destroyed is set only in onDestroy, so calls made before it runs send the remove request
        // again.
        if (destroyed) return;
        removeDialog();
    }

    /**
     * Every apply call passes inSync true, so values are resent even when unchanged. Listeners are
     * re-registered so the far side learns the current hashCodes. Each widget then resends its own
     * state before the completion message.
     */
    void restoreState() { // called after recovery
        if (!created) return;

        applyTitleTransparency(titleTransparencyEnabled, true);
        applyTitleTextSize(titleTextSize, true);
        applyBackgroundColor(backgroundColor, true);
        applyBackgroundImage(backgroundImage, true);
        // This overload always sends, so it needs no inSync flag.
        setTitle(title, titleImage);
        applyTitleTextColor(titleTextColor, true);
        applyTitleButtonImage(titleButtonImage, true);
        applyWidgetGap(widgetGap, true);
        applyActionButtonImage(actionButtonImage, true);
        applyColors(colors, true);
        applyImages(images, true);

        setActionButtonClickListener(actionButtonClickListener);
        setTitleButtonClickListener(titleButtonClickListener);
        setBackPressedListener(backPressedListener);
        setGestureListener(gestureListener);
        setUpdateCompleteListener(updateCompleteListener);

        applyBackEnabled(backEnabled, true);
        applyTitleBorderColor(titleBorderColor, true);
        applyTitleBorderWidth(titleBorderWidth, true);
        applyTitleBorderStyle(titleBorderStyle, true);
        applyWidgetAlignment(widgetAlignment, true);
        applyTitleBackgroundColor(titleBackgroundColor, true);

        for (final ScupWidgetBase w : widgets) {
            w.sendState();
        }

        Log.i(TAG, "Dialog recovery is completed");
        // Sent last, after all dialog and widget state, to mark recovery complete.
        communicator.writeHeader(dialogId, dialogId, 2, 3); // recovery completed
        communicator.send();
    }

    /**
     * 설정된 PanelDialog의 Background RGB Color 값을 반환 한다.
     * @return Background RGB Color 값을 반환 한다.
     * 기본값은 {@link Color#BLACK}이다.
     * @see #setBackgroundColor(int)
     */
    public int getBackgroundColor() { return backgroundColor; }

    /**
     * 현재 다이얼로그의 Context 정보를 반환 한다.
     * @return Context 정보를 반환 한다.
     */
    public Context getContext() { return context; }

    /**
     * 생성된 Dialog의 고유한 식별자를 반환한다.
     * @return 고유한 식별자를 반환한다.
     */
    public short getId() { return dialogId; }

    /**
     * 화면 밀도 값을 반환 한다.
     * @return 화면 밀도 값을 반환 한다.
     */
    public float getScreenDensity() { return screenDensity; }

    /**
     * 화면 높이를 반환 한다.
     * @return 화면 높이를 반환 한다.
     */
    public float getScreenHeight() { return screenHeight; }
    /**
     * 화면 너비를 반환 한다.
     * @return 화면 너비를 반환 한다.
     */
    public float getScreenWidth() { return screenWidth; }

    /**
     * 설정된 PanelDialog의 Title String을 반환 한다.
     * @return Title String을 반환 한다.
     * @see #setTitle(String)
     */
    public String getTitle() { return title; }

    /**
     * 설정된 PanelDialog의 Title Background RGB Color 값을 반환 한다.
     * @return Title Background RGB Color 값을 반환 한다.
     * @see #setTitleBackgroundColor(int)
     */
    public int getTitleBackgroundColor() { return titleBackgroundColor; }

    /**
     * 설정된 PanelDialog의 Title Border RGB Color 값을 반환 한다.
     * @return Title Border RGB Color 값을 반환 한다.
     * @see #setTitleBorderColor(int)
     */
    public int getTitleBorderColor() { return titleBorderColor; }

    /**
     * 설정된 PanelDialog의 Title Border Style을 반환 한다.
     * @return Title Border Style을 반환 한다.
     * @see #setTitleBorderStyle(int)
     */
    public int getTitleBorderStyle() { return titleBorderStyle; }

    /**
     * 설정된 PanelDialog의 Title Border Width 값을 반환 한다.
     * @return Title Border Width 값을 반환 한다.
     * @see #setTitleBorderWidth(float)
     * 기본값은 0.25f이다.
     */
    public float getTitleBorderWidth() { return titleBorderWidth; }

    /**
     * 설정된 PanelDialog의 Title Text RGB Color 값을 반환 한다.
     * @return Title Text RGB Color 값을 반환 한다.
     * 기본값은 {@link Color#WHITE}이다.
     * @see #setTitleTextColor(int)
     */
    public int getTitleTextColor() { return titleTextColor; }

    /**
     * 설정된 PanelDialog의 Title Text Size 값을 반환 한다.
     * @return Title Text Size 값을 반환 한다.
     * 기본값은 6f이다.
     * @see #setTitleTextSize(float)
     */
    public float getTitleTextSize() { return titleTextSize; }

    /**
     * 설정된 Widget의 Alignment를 반환 한다.
     * @return Widget의 Alignment Mode를 반환 한다.
     * 기본값은 {@link #WIDGET_ALIGN_NONE}이다.
     * @see #setWidgetAlignment(int)
     */
    public int getWidgetAlignment() { return widgetAlignment; }

    /**
     * 설정된 Widget간 간격 정보를 반환 한다.
     * @return Widget간 Gap (Level)값을 반환 한다.
     * 기본값은 1.47f이다.
     * @see #setWidgetGap(float)
     */
    public float getWidgetGap() { return widgetGap; }

    /**
     * 현재 Dialog의 Back 기능 사용 여부를 반환 한다.
     * @return Back 기능 사용 여부를 리턴 한다.
     * 기본값은 <code>true</code>이다.
     * @see #setBackEnabled(boolean)
     */
    public boolean isBackEnabled() { return backEnabled; }

    /**
     * Title 영역의 투명 처리 여부를 반환 한다.
     *
     * @return Title 영역의 투명 처리 여부를 반환 한다.
     * 기본값은 <code>false</code>이다.
     * @see #setTitleTransparencyEnabled(boolean)
     */
    public boolean isTitleTransparencyEnabled() { return titleTransparencyEnabled; }

    /**
     * Dialog가 생성되면 호출된다. 화면 설정을 읽고 애니메이션 타입을 전송한다.
     */
    protected void onCreate() {
        Log.i(TAG, "Dialog is created");
        // Set before loadScreenConfig and setAnimationType, because both go through
        // getCommunicator, which throws while created is false.
        created = true;
        loadScreenConfig();
        // The type chosen in the constructor is sent only now, once the dialog has been created.
        setAnimationType(dialogType);
    }

    /**
     * Dialog 생성에 실패하면 호출된다.
     * @param reason 실패 이유
     */
    protected void onCreateFailed(String reason) {
        Log.i(TAG, "Dialog is not created");
    }

    /**
     * Dialog가 종료되면 호출된다. 모든 위젯을 해제하고, 마지막 Dialog이면 통신 연결을 끊는다.
     */
    protected void onDestroy() {
        Log.i(TAG, "Dialog is destroyed");

        // Widgets are detached before the widget list and bitmap cache are cleared.
        for (int i = 0; i < widgets.size(); i++)
            widgets.get(i).detach();
        widgets.clear();
        bitmapCache.clear();

        // When the last dialog leaves the stack, the disconnect is posted rather than done inline,
        // so it runs after the current message handling returns.
        connectionCount--;
        dialogStack.remove(this);
        if (dialogStack.size() == 0) {
            /* disconnect on a later pass of the message loop */
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Log.i(TAG, "Disconnect communicator");
                    // The shared communicator is torn down only when connectionCount reaches zero.
                    // The count is raised once per constructed dialog.
                    if (connectionCount <= 0 && communicator != null) {
                        Log.i(TAG, "Really dsconnect");
                        communicator.disconnect();
                        communicator = null;
                    }
                    super.handleMessage(msg);
                }
            }.sendEmptyMessage(0);
        }

        // Set last. From here on getCommunicator throws and finish does nothing.
        destroyed = true;
        dialogId = 0;
    }

    /**
     * Dialog가 일시 중단되면 호출된다.
     */
    protected void onPause() {
        Log.i(TAG, "Dialog is paused");
    }

    /**
     * 일시 중단된 Dialog가 재개되면 호출된다.
     */
    protected void onResume() {
        Log.i(TAG, "Dialog is resumed");
    }

    /**
     * 현재 디스플레이되고 있는 UI의 Dialog Capture를 요청한다.
     * @param captureListener capture된 결과를 전달받을 리스너 객체
     */
    public void requestCapture(CaptureListener captureListener) {
        Log.i(TAG, "Capture dialog is requested");
        if (captureListener == null) {
            throw new IllegalArgumentException("listener can not be null.");
        }

        // Stored before the request so that a capture arriving later finds it. A new request
        // replaces a pending listener.
        this.captureListener = captureListener;
        CommandWriter communicator = getCommunicator();
        if (communicator != null) {
            communicator.writeHeader(dialogId, dialogId, 2, 55);
            communicator.writeEmpty();
            communicator.send();
        }
    }

    /**
     * 최상위 Dialog의 재개를 요청한다.
     */
    public void resume() {
        // Only the last dialog on the stack may resume. With an empty stack, get(-1) throws
        // IndexOutOfBoundsException.
        if (dialogStack.get(dialogStack.size() - 1) != this) {
            throw new IllegalArgumentException("Only top level dialog can be resumed.");
        }
        CommandWriter communicator = getCommunicator();
        if (communicator != null) {
            communicator.writeHeader(dialogId, dialogId, 2, 59);
            communicator.writeEmpty();
            communicator.send();
        }
    }

    /**
     * Action Button의 이미지를 설정 한다.
     * @param bitmap 버튼 이미지
     */
    public void setActionButton(Bitmap bitmap) {
        applyActionButtonImage(bitmap, false);
    }


    /**
     * 액션 버튼이 클릭되면 전달받게 될 이벤트 리스너를 설정한다.
     * @param listener 액션 버튼이 클릭되면 호출될 {@link ActionButtonClickListener}
     */
    public void setActionButtonClickListener(ActionButtonClickListener listener) {
        actionButtonClickListener = listener;
        CommandWriter communicator = getCommunicator();
        if (communicator != null) {
            communicator.writeHeader(dialogId, dialogId, 2, 25);
            if (listener != null) {
                // The hashCode sent here is the id that dispatch compares incoming events against,
                // so events tagged for a replaced listener are dropped. 0 means no listener.
                communicator.writeInt(listener.hashCode(), false);
            }
            else {
                communicator.writeInt(0, false);
            }
            communicator.send();
        }
    }

    /**
     * Dialog의 Back 기능 사용 여부를 설정한다.
     * @param enabled Back 기능 사용 여부를 설정한다.
     * 기본값은 <code>true</code>이다.
     */
    public void setBackEnabled(boolean enabled) { applyBackEnabled(enabled, false); }

    /**
     * Back 버튼이 클릭(Back Button Pressed)되면 전달받게 될 이벤트 리스너를 설정한다.
     * 리스너가 없으면 Back 버튼을 눌렀을 때 Dialog가 종료된다.
     * @param listener Back 버튼이 클릭되면 호출될 리스너
     */
    public void setBackPressedListener(BackPressedListener listener) {
        backPressedListener = listener;

        CommandWriter communicator = getCommunicator();
        if (communicator != null) {
            communicator.writeHeader(dialogId, dialogId, 2, 41);
            if (listener != null) {
                communicator.writeInt(listener.hashCode(), false);
            }
            else {
                communicator.writeInt(0,false);
            }
            communicator.send();
        }
    }

    /**
     * 설정된 PanelDialog의 Background RGB Color 값을 설정 한다.
     * @param color Background 색상 정보를 설정 한다.
     * @see #getBackgroundColor()
     */
    public void setBackgroundColor(int color) {
        applyBackgroundColor(color, false);
    }

    /**
     * Panel Dialog의 배경 이미지를 설정 한다.
     * @param bitmap 배경 이미지
     */
    public void setBackgroundImage(Bitmap bitmap) {
        applyBackgroundImage(bitmap, false);
    }

    /**
     * 디버그 명령을 전송한다.
     * @param command 명령 문자열
     * @param param 명령과 함께 전송할 값
     */
    public void setDebugCommand(String command, int param) {
        // This exact command string also triggers a recovery request before the debug command
        // itself is sent.
        if(command.equals("7bcc81c0-8e43-11e3-baa8-0800200c9a66")) {
            recoverDialog();
        }

        CommandWriter communicator = getCommunicator();
        if (communicator != null) {
            communicator.writeHeader(dialogId, dialogId, 2, 57);
            communicator.writeString(command, true);
            communicator.writeInt(param, false);
            communicator.send();
        }
    }

    /**
     * 제스처 이벤트를 수신할 리스너를 설정한다.
     * @param listener 제스처가 일어났을 때 호출될 {@link GestureListener}
     */
    public void setGestureListener(GestureListener listener) {
        gestureListener = listener;

        CommandWriter communicator = getCommunicator();
        if (communicator != null) {
            communicator.writeHeader(dialogId, dialogId, 2, 48);
            if (listener != null) {
                communicator.writeInt(listener.hashCode(), false);
            } else {
                communicator.writeInt(0, false);
            }
            communicator.send();
        }
    }

    /**
     * Panel Dialog에서 표시되는 Title String을 설정 한다.
     * @param resId 리소스로 부터 가져온 문자열 설정
     */
    public void setTitle(int resId) {
        setTitle(getString2(resId));
    }

    /**
     * Title 영역의 배경 색상을 설정한다.
     * @param color 설정할 RGB 색상 값을 의미한다.
     * @see #getTitleBackgroundColor()
     */
    public void setTitleBackgroundColor(int color) {
        applyTitleBackgroundColor(color, false);
    }

    /**
     * Title Border의 Color를 설정한다.
     * @param color 설정할 RGB 색상 값을 의미한다.
     * @see #getTitleBorderColor()
     */
    public void setTitleBorderColor(int color) { applyTitleBorderColor(color, false); }

    /**
     * Title Border의 스타일을 지정한다.
     * @param type 설정할 보더 스타일을 의미한다.
     * @see #getTitleBorderStyle()
     */
    public void setTitleBorderStyle(int type) { applyTitleBorderStyle(type, false); }

    /**
     * Title Border의 Width를 설정한다.
     * @param width 설정할 Width 값을 의미한다. 0 이상 72 이하여야 한다.
     * @see #getTitleBorderWidth()
     */
    public void setTitleBorderWidth(float width) { applyTitleBorderWidth(width, false); }

    /**
     * Title 영역에 표시할 버튼 이미지를 설정한다.
     * @param bitmap 버튼 이미지
     */
    public void setTitleButton(Bitmap bitmap) {
        applyTitleButtonImage(bitmap, false);
    }

    /**
     * 타이틀에 표시되는 버튼이 클릭되면 전달받게 될 이벤트 리스너를 설정한다.
     * @param listener 타이틀에 표시되는 버튼이 클릭되면 호출될 {@link TitleButtonClickListener}
     */
    public void setTitleButtonClickListener(TitleButtonClickListener listener) {
        titleButtonClickListener = listener;

        CommandWriter communicator = getCommunicator();
        if (communicator != null) {
            communicator.writeHeader(dialogId, dialogId, 2, 26);
            if (listener != null) {
                communicator.writeInt(listener.hashCode(), false);
            }
            else {
                communicator.writeInt(0, false);
            }
            communicator.send();
        }
    }

    /**
     * Panel Dialog에서 표시되는 Title 영역의 Text 색상을 설정한다.
     * @param color 설정할 RGB Color Value
     * @see #getTitleTextColor()
     */
    public void setTitleTextColor(int color) {
        applyTitleTextColor(color, false);
    }

    /**
     * Panel Dialog에서 표시되는 Title 영역의 Text 크기를 설정한다.
     * @param size 설정할 Text 크기 (0 초과 16 이하)
     * @see #getTitleTextSize()
     */
    public void setTitleTextSize(float size) {
        applyTitleTextSize(size, false);
    }

    /**
     * Title 영역의 투명 처리 여부를 설정한다.
     * @param enabled 투명 처리 여부
     * @see #isTitleTransparencyEnabled()
     */
    public void setTitleTransparencyEnabled(boolean enabled) { applyTitleTransparency(enabled, false); }


    /**
     * update 요청의 완료를 전달받을 이벤트 리스너를 설정한다.
     * @param updateCompleteListener update가 완료되었을 때 호출될 {@link UpdateCompleteListener}
     */
    public void setUpdateCompleteListener(UpdateCompleteListener updateCompleteListener) {
        this.updateCompleteListener = updateCompleteListener;

        CommandWriter communicator = getCommunicator();
        if (communicator != null) {
            communicator.writeHeader(dialogId, dialogId, 2, 60);
            if (updateCompleteListener != null) {
                communicator.writeInt(updateCompleteListener.hashCode(), false);
            }
            else {
                communicator.writeInt(0, false);
            }
            communicator.send();
        }
    }

    /**
     * 위젯이 표시되는 정렬 방식을 설정 한다.
     * @param align 위젯 정렬 방식을 의미한다.
     * 기본값은 {@link #WIDGET_ALIGN_NONE}이다.
     * @see #getWidgetAlignment()
     */
    public void setWidgetAlignment(int align) {
        applyWidgetAlignment(align, false);
    }

    /**
     * 위젯이 표시되는 간격을 설정한다.
     * @param value 위젯이 표시되는 간격값 (Level)을 의미한다.
     * 기본값은 1.47f이다.
     * @see #getWidgetGap()
     */
    public void setWidgetGap(float value) { applyWidgetGap(value, false); }


    /**
     * Toast Message를 화면에 출력한다.
     * @param msg Toast Text로서 표시될 메시지
     * @param duration Toast Text가 표시되는 지속 시간<br>
     * 						{@link #TOAST_DURATION_SHORT} : 짧게 표시<br>
     * 						{@link #TOAST_DURATION_LONG} : 길게 표시
     */
    public void showToast(String msg, int duration) {
        // Checked before msg, so a bad duration throws even when the message is null.
        if (duration != TOAST_DURATION_LONG && duration != TOAST_DURATION_SHORT){
            throw new IllegalArgumentException("duration is not either TOAST_DURATION_LONG or TOAST_DURATION_SHOW");
        }
        if (msg == null) {
            throw new IllegalArgumentException("Toast message can not be null");
        }
        CommandWriter communicator = getCommunicator();
        if (communicator != null) {
            communicator.writeHeader(dialogId, dialogId, 2, 30);
            communicator.writeString(msg, true);
            communicator.writeByte((byte)duration, false);
            communicator.send();
        }
    }

    /**
     * 화면 갱신을 요청한다.
     */
    public void update() {
        update("Unknown");
    }

    /**
     * 진동을 발생시킨다.
     * @param vibrationType {@link #VIBRATION_TYPE_SHORT}, {@link #VIBRATION_TYPE_MID}, {@link #VIBRATION_TYPE_LONG} 중 하나의 값을 가진다.
     */
    public void vibrate(int vibrationType) {
        Log.i(TAG, "Play haptic vibration is requested");
        // Only the three VIBRATION_TYPE values are accepted, and each fits in the byte sent.
        if(vibrationType != VIBRATION_TYPE_SHORT && vibrationType != VIBRATION_TYPE_MID && vibrationType != VIBRATION_TYPE_LONG ) {
            throw new IllegalArgumentException("vibrationType is invalid.");
        }
        CommandWriter communicator = getCommunicator();
        if (communicator != null) {
            communicator.writeHeader(dialogId, dialogId, 2, 58);
            communicator.writeByte((byte)vibrationType, false);
            communicator.send();
        }
    }

    private void applyActionButtonImage(Bitmap bitmap, boolean inSync) {
        long bitmapKey = getBitmapKey(bitmap);
        // A null bitmap gives key 0, so clearing an image that is already cleared sends nothing.
        if (actionButtonImageKey != bitmapKey || inSync) {
            actionButtonImage = bitmap;
            actionButtonImageKey = bitmapKey;
            CommandWriter communicator = getCommunicator();
            if (communicator != null) {
                communicator.writeHeader(dialogId, dialogId, 2, 22);
                communicator.writeBitmap(bitmapKey, bitmap, false);
                communicator.send();
            }
        }
    }

    /**
     * 3 is also accepted, which equals WIDGET_ALIGN_VERTICAL_CENTER |
     * WIDGET_ALIGN_HORIZONTAL_CENTER. Invalid values throw before anything is stored.
     */
    private void applyWidgetAlignment(int align, boolean inSync) {
        if (
            align != WIDGET_ALIGN_NONE &&
            align != WIDGET_ALIGN_HORIZONTAL_CENTER &&
            align != WIDGET_ALIGN_VERTICAL_CENTER &&
                align !=3
            ) {
            throw new IllegalArgumentException("align is invalid.");
        }
        CommandWriter communicator = getCommunicator();
        if (widgetAlignment != align || inSync) {
            widgetAlignment = align;
            if (communicator != null) {
                communicator.writeHeader(dialogId, dialogId, 2, 53);
                communicator.writeInt(align, false);
                communicator.send();
            }
        }
    }

    void addDialog() {
        Log.i(TAG, "Add dialog");

        // Pushed before sending, so the dialog stays on the stack even if the send fails.
        dialogStack.add(this);

        communicator.writeHeader(dialogId, dialogId, 2, 0);
        communicator.writeEmpty();
        // A negative send result means failure. onCreateFailed is posted to the handler, so it
        // runs after the current call returns rather than inside it.
        if (communicator.send() < 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onCreateFailed("FAILED_TO_SEND_THE_COMMANND");
                }
            });
        }
    }

    short allocateWidgetId() {
        return nextWidgetId++;
    }

    public void setActionButton(int resId) { setActionButton(loadBitmap(resId)); }

    public void setBackgroundImage(int resId) { setBackgroundImage(loadBitmap(resId)); }

    public void setTitleButton(int resId) { setTitleButton(loadBitmap(resId)); }

    public void update(String service) {
        CommandWriter communicator = getCommunicator();
        if (communicator != null) {
            communicator.writeHeader(dialogId, dialogId, 2, 56);
            communicator.writeString(service, false);
            communicator.send();
        }
    }

    private void applyTitleBorderColor(int color, boolean inSync) {
        if (inSync || titleBorderColor != color) {
            titleBorderColor = color;
            CommandWriter communicator = getCommunicator();
            if (communicator != null) {
                communicator.writeHeader(dialogId, dialogId, 2, 50);
                communicator.writeInt(color, false);
                communicator.send();
            }
        }
    }

    public void setTitle(String title) {
        // A null-safe change check, so nothing is sent when the title is unchanged. A null title
        // is stored as null but sent as an empty string.
        if ((this.title == null && title != null) || (this.title != null && title == null) ||
                (this.title != null && title != null && this.title.compareTo(title) != 0)) {
            this.title = title;
            if (title == null) { title = ""; }
            CommandWriter communicator = getCommunicator();
            if (communicator != null) {
                communicator.writeHeader(dialogId, dialogId, 2, 18);
                communicator.writeString(title, false);
                communicator.send();
            }
        }
    }

    String loadString(int resId) {
        return context.getString(resId);
    }

    Bitmap loadBitmap(int resId) {
        Resources resources = context.getResources();
        Bitmap bitmap = null;
        bitmap = BitmapFactory.decodeResource(resources, resId);
        // decodeResource returns null when the resource is missing or cannot be decoded, and that
        // is turned into NotFoundException.
        if (bitmap == null) {
            throw new Resources.NotFoundException("Can't find Bitmap. imgResId - " + resId);
        }
        return bitmap;
    }

    /**
     * Dialog의 애니메이션을 지정한다.
     * @param type 에니메이션 정보를 지정한다.
     * {@link #ANIMATION_NONE} / {@link #ANIMATION_TRANSLATE} / {@link #ANIMATION_ROTATE_X} / {@link #ANIMATION_ALPHA} / {@link #ANIMATION_TRANSLATE_REVERSE} / {@link #ANIMATION_WITHOUT_BUTTON}
     */
    private void setAnimationType(int type) {
        // The low byte picks the animation, 0 to 4, and the only high bit allowed is
        // ANIMATION_WITHOUT_BUTTON. For example, 0x101 (translate without button) passes, while 5
        // or 0x200 throws.
        if ((type & ~0xFF) > 256 || (type & 0xFF) < 0 || (type & 0xFF) > 4) throw new IllegalArgumentException("type is invalid.");
        CommandWriter communicator = getCommunicator();
        if (communicator != null) {
            communicator.writeHeader(dialogId, dialogId, 2, 40);
            communicator.writeInt(type, false);
            communicator.send();
        }
    }

    private void applyTitleTextColor(int color, boolean inSync) {
        if (inSync || titleTextColor != color) {
            titleTextColor = color;
            CommandWriter communicator = getCommunicator();
            if (communicator != null) {
                communicator.writeHeader(dialogId, dialogId, 2, 20);
                communicator.writeInt(color, false);
                communicator.send();
            }
        }
    }

    String getString2(int resId) { return context.getResources().getString(resId);	}

    private void applyBackgroundColor(int r, boolean inSync) {
        if (inSync || backgroundColor != r) {
            backgroundColor = r;
            CommandWriter communicator = getCommunicator();
            if (communicator != null) {
                communicator.writeHeader(dialogId, dialogId, 2, 16);
                communicator.writeInt(r, false);
                communicator.send();
            }
        }
    }

    /**
     * Linear search by id; returns null when no widget matches.
     */
    ScupWidgetBase findWidget(int id) {
        for (ScupWidgetBase widget : widgets) {
            if (widget.getId() == id) {
                return widget;
            }
        }
        return null; // can be null
    }

    private void applyTitleBorderStyle(int type, boolean inSync) {
        // Styles 0 through 4 are accepted, with TITLE_BORDER_MAX as the exclusive bound.
        if (type < 0 || type >= 5) {
            throw new IllegalArgumentException("Not support style type - " + type);
        }
        if (inSync || titleBorderStyle != type) {
            titleBorderStyle = type;
            CommandWriter communicator = getCommunicator();
            if (communicator != null) {
                communicator.writeHeader(dialogId, dialogId, 2, 52);
                communicator.writeInt(type, false);
                communicator.send();
            }
        }
    }

    public void setTitle(String title, int id) { setTitle(title, loadBitmap(id)); }

    private void applyTitleBackgroundColor(int color, boolean inSync) {
        if ((titleBackgroundColor != color) || inSync) {
            titleBackgroundColor = color;
            CommandWriter communicator = getCommunicator();
            if (communicator != null) {
                communicator.writeHeader(dialogId, dialogId, 2, 35);
                communicator.writeInt(color, false);
                communicator.send();
            }
        }
    }

    private void applyTitleButtonImage(Bitmap bitmap, boolean inSync) {
        long bitmapKey = getBitmapKey(bitmap);

        if (titleButtonImageKey != bitmapKey || inSync) {
            // Keys can only be equal here under inSync. In that case the bitmap is encoded again
            // so it is back in the cache, since sendBitmap removes entries after sending them.
            titleButtonImageKey = (bitmapKey == titleButtonImageKey ? getBitmapKey(bitmap) : bitmapKey);
            titleButtonImage = bitmap;
            CommandWriter communicator = getCommunicator();
            if (communicator != null) {
                communicator.writeHeader(dialogId, dialogId, 2, 21);
                communicator.writeBitmap(titleButtonImageKey, bitmap, false);
                communicator.send();
            }
        }
    }

    /**
     * Always sends, with no change check. The title is stored before getCommunicator runs, but the
     * image and its key are stored only once a communicator exists.
     */
    public void setTitle(String title, Bitmap bitmap) {
        this.title = title;
        CommandWriter communicator = getCommunicator();
        if (communicator != null) {
            titleImageKey = getBitmapKey(bitmap);
            titleImage = bitmap;
            String bmpTitle;
            if (title == null) { bmpTitle = ""; }
            else { bmpTitle = title; }

            communicator.writeHeader(dialogId, dialogId, 2, 19);
            // An empty string stands in for a null title.
            communicator.writeString(bmpTitle, true);
            communicator.writeBitmap(titleImageKey, bitmap, false);
            communicator.send();

        }
    }

    /**
     * Unlike the other apply methods, the key is computed only after getCommunicator succeeds.
     */
    private void applyBackgroundImage(Bitmap bitmap, boolean inSync) {
        CommandWriter communicator = getCommunicator();
        if (communicator != null) {
            long bitmapKey = getBitmapKey(bitmap);
            if (inSync || backgroundImageKey != bitmapKey) {
                backgroundImage = bitmap;
                backgroundImageKey = bitmapKey;
                communicator.writeHeader(dialogId, dialogId, 2, 17);
                communicator.writeBitmap(bitmapKey, bitmap, false);
                communicator.send();
            }
        }
    }

    private void applyTitleBorderWidth(float width, boolean inSync) {
        // Both bounds are inclusive: 0 and 72 are accepted.
        if (width < 0 || width > 72) {
            throw new IllegalArgumentException("width can not be negative or greater than " + 72 + ".");
        }
        if (inSync || titleBorderWidth != width) {
            titleBorderWidth = width;
            CommandWriter communicator = getCommunicator();
            if (communicator != null) {
                communicator.writeHeader(dialogId, dialogId, 2, 51);
                communicator.writeFloat(width, false);
                communicator.send();
            }
        }
    }

    /**
     * Every call encodes the bitmap and stores it under the CRC32 of the encoded bytes, so equal
     * images share one key and one cache slot. Returns 0 when encoding fails, which is the same
     * key used for a null bitmap.
     */
    private long cacheBitmap(Bitmap bitmap) {
        new ScupSpiCodec();
        byte[] data = ScupSpiCodec.encode(bitmap, 28);
        if (data == null) {
            Log.e(TAG, "Fail to convert Bitmap to internal format");
            return 0;
        }

        // the CRC of the encoded data is the cache key
        CRC32 crc = new CRC32();
        crc.update(data);
        long key = crc.getValue();
        // The bitmap is kept next to its encoded data so that sendBitmap can report width and
        // height.
        bitmapCache.put(key, new CachedBitmap(3, bitmap, data));
        return key;
    }

    private void applyColors(int[] colors, boolean inSync) {
        // Exactly four colors are required. Null or any other length throws before state changes.
        if (colors == null || colors.length != 4) {
            throw new IllegalArgumentException("Array size of color must be 4");
        }
        if (!(this.colors[0] == colors[0] && this.colors[1] == colors[1] && this.colors[2] == colors[2] && this.colors[3] == colors[3]) || inSync) {
            // Copied into the field, so later changes to the caller's array do not alter the
            // stored state.
            System.arraycopy(colors, 0, this.colors, 0, 4);
            CommandWriter communicator = getCommunicator();
            if (communicator != null) {
                communicator.writeHeader(dialogId, dialogId, 2, 23);
                communicator.writeIntArray(colors, false);
                communicator.send();
            }
        }
    }

    void removeWidget(ScupWidgetBase widget) {
        // Removed from the list first, so it is gone locally even if getCommunicator then throws.
        widgets.remove(widget);
        CommandWriter communicator = getCommunicator();
        if (communicator != null) {
            communicator.writeHeader(dialogId, dialogId, 2, 39);
            communicator.writeInt(widget.getId(), false);
            communicator.send();
        }
    }

    private void applyImages(Bitmap[] images, boolean inSync) {
        if (images == null || images.length != 4) {
            throw new IllegalArgumentException("Array size of image must be 4");
        }
        CommandWriter communicator = getCommunicator();
        int[] bitmapKeys = new int[images.length];
        int[] imgWidth   = new int[images.length];
        int[] imgHeight  = new int[images.length];
        int[] imgAlpha   = new int[images.length];

        boolean loaded = true;

        for (int i = 0; i < images.length; i++) {
            // Keys are narrowed to int here and stored back in that form, so comparisons in this
            // method use the narrowed values. sendBitmap masks them back to unsigned.
            bitmapKeys[i] = (int)getBitmapKey(images[i]);
            if (images[i] != null) {
                imgWidth[i] = images[i].getWidth();
                imgHeight[i] = images[i].getHeight();
                imgAlpha[i] = images[i].hasAlpha() ? 1 : 0;
            }
            else {
                imgAlpha[i] = 0;
                imgHeight[i] = 0;
                imgWidth[i] = 0;
            }
            if (imageKeys[i] != bitmapKeys[i]) {
                loaded = false;
            }
        }
        // Without inSync, nothing is sent when all four keys equal the stored ones.
        if (!inSync && loaded) {
            return;
        }
        for (int i = 0; i < images.length; i++) {
            imageKeys[i] = bitmapKeys[i];
            this.images[i] = images[i];
        }
        // After the copy above every key matches, so under inSync each non-null image is encoded
        // and cached again before being sent.
        if (inSync) {
            for (int i = 0; i < images.length; i++) {
                if (bitmapKeys[i] == imageKeys[i]) {
                    bitmapKeys[i] = (int)getBitmapKey(images[i]);
                    imageKeys[i] = bitmapKeys[i];
                }
            }
        }
        if (communicator != null) {
            communicator.writeHeader(dialogId, dialogId, 2, 24);
            communicator.writeBitmaps(bitmapKeys, images, false);
            communicator.send();
        }
    }

    private void applyTitleTextSize(float size, boolean inSync) {
        // Any size above 0 up to 16 passes, so 0.5 is accepted and 0 throws.
        if (size <= 0 || size > TITLE_TEXT_SIZE_MAX) {
            throw new IllegalArgumentException("size should be 1 ~ 16 value.");
        }
        if (inSync || titleTextSize != size) {
            titleTextSize = size;
            CommandWriter communicator = getCommunicator();
            if (communicator != null) {
                communicator.writeHeader(dialogId, dialogId, 2, 34);
                communicator.writeFloat(size, false);
                communicator.send();
            }
        }
    }

    private void applyBackEnabled(boolean enabled, boolean inSync) {
        if (inSync || backEnabled != enabled) {
            backEnabled = enabled;
            CommandWriter communicator = getCommunicator();
            if (communicator != null) {
                communicator.writeHeader(dialogId, dialogId, 2, 49);
                communicator.writeByte(enabled ? (byte)1 : (byte)0, false);
                communicator.send();
            }
        }
    }

    /**
     * <code>type</code>에 해당하는 애니메이션으로 Dialog를 생성한다.
     * @param context 애플리케이션의 Context 클래스
     * @param type 애니매이선 타입
     * @throws IllegalArgumentException type이 유효하지 않은 경우
     */
    public ScupDialog(Context context, int type) {
        this(checkAnimationType(context, type));
        // The type is validated before this(context) runs, so an invalid type throws before an id
        // is allocated or the connection is started or used.
        if ((type & ~0xFF) > 256 || (type & 0xFF) < 0 || (type & 0xFF) > 4) throw new IllegalArgumentException("type is invalid.");
        // The type is only stored here; setAnimationType sends it when onCreate runs.
        dialogType = type;
    }

    private static Context checkAnimationType(Context context, int type) {
        if ((type & ~0xFF) > 256 || (type & 0xFF) < 0 || (type & 0xFF) > 4) throw new IllegalArgumentException("type is invalid.");
        return context;
    }


    private void sendBitmap(long value) {
        CommandWriter communicator = getCommunicator();
        if (communicator == null) {
            return;
        }
        // Keys arrive as a signed 32-bit int widened to long, so a key of 0x80000000 reads as
        // negative. Masking restores the unsigned CRC32 value used as the cache key, here
        // 2147483648.
        value &= 0xFFFFFFFFL;
        if (bitmapCache.indexOfKey(value) != -1) {
            CachedBitmap cache = bitmapCache.get(value);
            if (cache == null) {
                return;
            }
            int format = cache.getFormat();
            Bitmap bitmap = cache.getBitmap();
            byte[] data = cache.getData();
            Log.d(TAG, String.format("SSM Send bitmap %8x", value));
            // The descriptor goes out first under message 36, then the data pieces under message
            // 37.
            communicator.writeHeader(dialogId, dialogId, 2, 36);
            communicator.writeInt((int)value, true);

            // data structure
            communicator.writeByte((byte)format, true);
            communicator.writeInt(bitmap.getWidth(), true);
            communicator.writeInt(bitmap.getHeight(), true);
            // Row stride in bytes, two per pixel, so a 100-pixel-wide bitmap gives 200.
            communicator.writeInt(bitmap.getWidth() * 2 , true);
            communicator.writeInt(data.length, true);
            communicator.writeByte((byte)0, false);
            communicator.send();

            int remainder = data.length;
            // Data goes out in pieces of at most 32640 bytes, each tagged with the key and its
            // size. For example, 70000 bytes go as 32640, 32640 and 4720, and data.length -
            // remainder walks forward through the array.
            while(remainder > 0) {
                communicator.writeHeader(dialogId, dialogId, 2, 37);
                communicator.writeInt((int)value, true);
                int size = 32640; // maximum chunk size
                if (remainder <= size) {
                    size = remainder;
                }
                communicator.writeInt(size, true);
                communicator.writeBytes(data, data.length - remainder, size);
                communicator.send();
                remainder -= size;
            }
            // The entry is dropped once sent, so a second request for the same key sends nothing
            // until the bitmap is encoded and cached again.
            bitmapCache.remove(value);
        }
    }

    /**
     * This is not a pure lookup. Each call encodes and caches the bitmap, so even comparing
     * against the current image costs a full encode.
     */
    long getBitmapKey(Bitmap bitmap) {
        return bitmap == null ? 0 : cacheBitmap(bitmap);
    }

    /**
     * With inSync, a new list holding only created dialogs is returned. Otherwise the live stack
     * itself is returned, so changes to it change the stack.
     */
    static ArrayList<ScupDialog> getDialogs(boolean inSync) {
        ArrayList<ScupDialog> retList = new ArrayList<ScupDialog>();
        if (inSync) {
            for (int i = 0; i < dialogStack.size(); i++) {
                ScupDialog dialog = dialogStack.get(i);
                if (dialog.isCreated()) {
                    retList.add(dialog);
                }
            }
            return retList;
        }
        else {
            return dialogStack;
        }
    }

    /**
     * The widget is listed only once, but the add command is sent on every call. Nothing happens,
     * not even the listing, without a communicator.
     */
    void addWidget(ScupWidgetBase widget) {
        CommandWriter communicator = getCommunicator();
        if (communicator != null) {
            int index = widgets.indexOf(widget);
            if (index == -1) {
                widgets.add(widget);
            }
            communicator.writeHeader(dialogId, dialogId, 2, 32);
            communicator.writeInt(widget.getClassId2(), true);
            communicator.writeInt(widget.getId(), false);
            communicator.send();
        }
    }

    private void applyTitleTransparency(boolean enabled, boolean inSync) {
        if (inSync || titleTransparencyEnabled != enabled) {
            titleTransparencyEnabled = enabled;
            byte b = (byte)(enabled ? 1 : 0);

            CommandWriter communicator = getCommunicator();
            if (communicator != null) {
                communicator.writeHeader(dialogId, dialogId, 2, 33);
                communicator.writeByte(b, false);
                communicator.send();
            }
        }
    }

    void applyWidgetGap(float value, boolean inSync) {
        // Zero is allowed; only a negative gap throws.
        if (value < 0) {
            throw new IllegalArgumentException("gap can not be negative.");
        }
        if (widgetGap != value || inSync) {
            widgetGap = value;
            CommandWriter communicator = getCommunicator();
            if (communicator != null) {
                communicator.writeHeader(dialogId, dialogId, 2, 38);
                communicator.writeFloat(value, false);
                communicator.send();
            }
        }
    }

    /**
     * Parses one message for this dialog, or forwards it to the widget whose id is objectId, and
     * returns the offset just past what was consumed. Each value is a type byte followed by its
     * payload: type 1 is one byte, 3 a 4-byte int, 5 a 4-byte float, 7 a string. On a type
     * mismatch it returns the offset just past the bad type byte. When the needed listener is
     * missing it returns offset unchanged.
     */
    int dispatch(int objectId, int classId, int methodId, ByteBuffer buffer, int offset) {
        if (objectId == getId() && classId == 2) {
            if (classId != 2) {
                Log.e(TAG, "Dispatch failed. classId = 2, dispatch classId = " + classId);
                return offset;
            }

            switch (methodId) {
            case 2: // Action Button
            {
                if (actionButtonClickListener == null) {
                    Log.e(TAG, "Invalid command. Dialog button listener is not set.");
                    return offset;
                }

                // The layout is [3][int id][1][byte state], 7 bytes in all.
                if (CommandWriter.readType(buffer, offset) != 3) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                    return offset + 1;
                }

                int btnId = CommandWriter.readInt(buffer, offset + 1);
                if (CommandWriter.readType(buffer, offset + 5) != 1) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                    return offset + 6;
                }

                int btnState = CommandWriter.readByte(buffer, offset + 6);
                // Only state 0 with the current listener's hashCode invokes it. Anything else is
                // logged, and the 7 bytes are still consumed.
                if (actionButtonClickListener.hashCode() == btnId && btnState == 0) {
                    actionButtonClickListener.onClick(this);
                }
                else {
                    Log.i(TAG, "ScupDialog : Button Click Listener : Id isn't equal. " + actionButtonClickListener.hashCode() + "/" + btnId);
                }
                return offset + 7;
            }
            case 4: // gesture handler
            {
                if (gestureListener == null) {
                    Log.e(TAG, "Invalid command. Dialog state listener is not set.");
                    return offset;
                }

                if (CommandWriter.readType(buffer, offset) != 3) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                    return offset + 1;
                }

                // read state
                int hashCode = CommandWriter.readInt(buffer, offset + 1);
                if (CommandWriter.readType(buffer, offset + 5) != 1) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                    return offset + 6;
                }

                int state = CommandWriter.readByte(buffer, offset + 6);
                // A flick carries two ints and the taps carry two floats after the 7-byte header,
                // 17 bytes in total. A mismatched id or unknown state returns after the header
                // only.
                if (gestureListener.hashCode() == hashCode && state == 0) {
                    if (CommandWriter.readType(buffer, offset + 7) != 3) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                        return offset + 8;
                    }

                    // read velocity
                    int velX = CommandWriter.readInt(buffer, offset + 8);
                    if (CommandWriter.readType(buffer, offset + 12) != 3) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                        return offset + 13;
                    }

                    int velY = CommandWriter.readInt(buffer, offset + 13);
                    gestureListener.onFlick(this, velX, velY);
                    return offset + 17;
                }
                else if (gestureListener.hashCode() == hashCode && state == 1) {
                    if (CommandWriter.readType(buffer, offset + 7) != 5) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                        return offset + 8;
                    }

                    // read position
                    float posX = CommandWriter.readFloat(buffer, offset + 8);
                    if (CommandWriter.readType(buffer, offset + 12) != 5) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                        return offset + 13;
                    }

                    float posY = CommandWriter.readFloat(buffer, offset + 13);
                    gestureListener.onSingleTap(this, posX, posY);
                    return offset + 17;
                }
                else if (gestureListener.hashCode() == hashCode && state == 2) {
                    if (CommandWriter.readType(buffer, offset + 7) != 5) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                        return offset + 8;
                    }

                    // read position
                    float posX = CommandWriter.readFloat(buffer, offset + 8);
                    if (CommandWriter.readType(buffer, offset + 12) != 5) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                        return offset + 13;
                    }
                    float posY = CommandWriter.readFloat(buffer, offset + 13);
                    gestureListener.onDoubleTap(this, posX, posY);
                    return offset + 17;
                }
                else {
                    Log.i(TAG, "ScupDialog : Gesture Listener : Id isn't equal. " + gestureListener.hashCode() + "/" + hashCode);
                }
                return offset + 7;
            }
            case 10: // title button handler
            {
                if (titleButtonClickListener == null) {
                    Log.e(TAG, "Invalid command. Dialog button listener is not set.");
                    return offset;
                }

                if (CommandWriter.readType(buffer, offset) != 3) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                    return offset + 1;
                }

                int btnId = CommandWriter.readInt(buffer, offset + 1);
                if (CommandWriter.readType(buffer, offset + 5) != 1) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                    return offset + 6;
                }

                int btnState = CommandWriter.readByte(buffer, offset + 6);
                if (titleButtonClickListener.hashCode() == btnId && btnState == 0) {
                    titleButtonClickListener.onClick(this);
                }
                else {
                    Log.i(TAG, "ScupDialog : Button Click Listener : Id isn't equal. " + titleButtonClickListener.hashCode() + "/" + btnId);
                }
                return offset + 7;
            }
            case 13: // capture
            {
                if (CommandWriter.readType(buffer, offset) != 3) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                    return offset + 1;
                }

                int pivot = CommandWriter.readInt(buffer, offset + 1);
                if (CommandWriter.readType(buffer, offset + 5) != 3) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                    return offset + 6;
                }

                int dataLen = CommandWriter.readInt(buffer, offset + 6);
                int index = offset + 10;
                // The capture arrives in chunks, and pivot is the number of bytes still to come
                // after this one. The space left in the buffer must therefore equal pivot plus
                // this chunk. With the 110592-byte buffer, a first chunk of 32640 bytes carries
                // pivot 77952. Any mismatch drops the partial image and rewinds, and the return
                // skips only this chunk's header, not its data.
                if (captureBuffer.remaining() != pivot + dataLen) {
                    ((Buffer) captureBuffer).rewind();
                    return index;
                }

                // buffer.array() needs an array-backed buffer, and index is an index into that
                // array.
                captureBuffer.put(buffer.array(), index, dataLen);
                // A pivot of 0 marks the last chunk. flip limits reading to the bytes written, and
                // the later rewind readies the buffer for the next capture.
                if (pivot == 0) { // last chunk received

                    ((Buffer) captureBuffer).flip();
                    Bitmap capturedBitmap = Bitmap.createBitmap(
                        432,
                        128,
                        Bitmap.Config.RGB_565);
                    capturedBitmap.copyPixelsFromBuffer(captureBuffer);

                    ((Buffer) captureBuffer).rewind();
                    if (captureListener != null) {
                        captureListener.onCapture(this, capturedBitmap);
                        // Cleared so that one request yields at most one callback.
                        captureListener = null;
                    }
                }
                return index + dataLen;
            }
            case 15: // log
            {
                try {
                    int tag;
                    if (CommandWriter.readType(buffer, offset) != 1) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                        return offset + 1;
                    }
                    // ++offset moves past the type byte before reading, and the += then moves past
                    // the payload.
                    tag = CommandWriter.readByte(buffer, ++offset);
                    offset += 1;

                    if (CommandWriter.readType(buffer, offset) != 7) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                        return offset + 1;
                    }
                    String tagStr = CommandWriter.readString(buffer, ++offset);
                    // Strings take two bytes per char plus two more, so "abc" advances 8 bytes.
                    offset += (tagStr.length() * 2) + 2;

                    if (CommandWriter.readType(buffer, offset) != 7) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                        return offset + 1;
                    }
                    String msgStr = CommandWriter.readString(buffer, ++offset);
                    offset += (msgStr.length() * 2) + 2;

                    if (tag == 0) {
                        Log.e(tagStr, msgStr);
                    }
                    else if (tag == 1) {
                        Log.w(tagStr, msgStr);
                    }
                    else {
                        Log.d(tagStr, msgStr);
                    }
                }
                catch (Exception e) {
                    Log.d(TAG, "Error while printing received log");
                    e.printStackTrace();
                }
            }
            // Cases that break fall through to the final return, with offset already advanced by
            // the parsing above.
            break;
            case 11: // bitmap requested
            {
                if (CommandWriter.readType(buffer, offset) != 3) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                    return offset + 1;
                }

                // readInt yields a signed int; sendBitmap masks it back to the unsigned 32-bit
                // key.
                long bitmapKey = CommandWriter.readInt(buffer, offset + 1);
                sendBitmap(bitmapKey);
                return offset + 5;
            }
            case 3: // backPressed
            {
                if (CommandWriter.readType(buffer, offset) != 3) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                    return offset + 1;
                }

                // read state
                int hashCode = CommandWriter.readInt(buffer, offset + 1);
                if (CommandWriter.readType(buffer, offset + 5) != 1) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                    return offset + 6;
                }

                int state = CommandWriter.readByte(buffer, offset + 6);
                // Without a listener, a back event always finishes the dialog, whatever hashCode
                // or state it carries.
                if (backPressedListener == null) {
                    finish(); // default behavior
                }
                else {
                    if (backPressedListener.hashCode() == hashCode && state == 0) {
                        backPressedListener.onBackPressed(this);
                    }
                    else {
                        Log.i(TAG, "ScupDialog : State Back Listener : Id isn't equal. " + backPressedListener.hashCode() + "/" + hashCode);
                    }
                }
                return offset + 7;
            }
            case 16: // DISPLAY_CHANGED
            {
                try {
                    if (CommandWriter.readType(buffer, offset) != 5) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                        return offset + 1;
                    }
                    screenWidth = CommandWriter.readFloat(buffer, ++offset);
                    offset += 4;

                    if (CommandWriter.readType(buffer, offset) != 5) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                        return offset + 1;
                    }
                    screenHeight = CommandWriter.readFloat(buffer, ++offset);
                    offset += 4;

                    if (CommandWriter.readType(buffer, offset) != 5) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                        return offset + 1;
                    }
                    screenDensity = CommandWriter.readFloat(buffer, ++offset);
                    offset += 4;
                }
                catch (Exception e) {
                    Log.d(TAG, "Error while printing received log");
                    e.printStackTrace();
                }
                // Also reached after an exception, in which case fields not yet read keep their
                // previous values.
                onScreenConfigChange(screenWidth, screenHeight, screenDensity);
            }
            break;
            case 17: // UPDATE_COMPLETE
            {
                if (updateCompleteListener == null) {
                    Log.e(TAG, "Invalid command. Dialog state listener is not set.");
                    return offset;
                }

                if (CommandWriter.readType(buffer, offset) != 3) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                    return offset + 1;
                }

                // read state
                int hashCode = CommandWriter.readInt(buffer, offset + 1);
                if (CommandWriter.readType(buffer, offset + 5) != 1) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                    return offset + 6;
                }

                int state = CommandWriter.readByte(buffer, offset + 6);
                if (updateCompleteListener.hashCode() == hashCode && state == 0) {
                    if (CommandWriter.readType(buffer, offset + 7) != 7) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + methodId);
                        return offset + 8;
                    }
                    String widgetId = CommandWriter.readString(buffer, offset + 8);
                    updateCompleteListener.onUpdateComplete(this, widgetId);
                    // Advances past the string as in the log case: two bytes per char plus two.
                    return offset + 8 + (widgetId.length() * 2) + 2;
                }
                else {
                    Log.i(TAG, "ScupDialog : Update Complete Listener : Id isn't equal. " + updateCompleteListener.hashCode() + "/" + hashCode);
                }
                return offset + 7;
            }
            default:
                break;
            }
        }
        else {
            // find widget
            ScupWidgetBase widget = findWidget(objectId);
            if (widget != null) {
                return widget.filterResult(objectId, classId, methodId, buffer, offset);
            }
            else {
                return offset;
            }
        }
        return offset;
    }

    /**
     * A hook for subclasses, called after a display change message with the new values.
     */
    protected void onScreenConfigChange(float screenWidth, float screenHeight, float screenDensity) {
    }

    /**
     * Action Button 클릭 이벤트를 수신하기 위한 콜백 인터페이스이다.
     */
    public interface ActionButtonClickListener {
        void onClick(ScupDialog dialog);
    }

    /**
     * {@link ScupDialog#setBackPressedListener(BackPressedListener)} method를 통해 전달되는 파라미터 값 타입이다.
     */
    public interface BackPressedListener {
        void onBackPressed(ScupDialog dialog);
    }

    public interface CaptureListener {
        void onCapture(ScupDialog dialog, Bitmap capturedBitmap);
    }

    /**
     * {@link ScupDialog}에서 제스처가 발생되면 전달되는 이벤트 리스너 유형이다.
     * {@link ScupDialog#setGestureListener(GestureListener)}를 통해서 등록되어야 한다.
     *
     */
    public interface GestureListener {
        void onDoubleTap(ScupDialog dialog, float x, float y);

        /**
         * Flick 이벤트를 처리한다.
         * @param dialog 이벤트가 인식된 Dialog 객체에 대한 레퍼런스
         * @param velX 전송된 X 방향 속도
         * @param velY 전송된 Y 방향 속도
         */
        void onFlick(ScupDialog dialog, int velX, int velY);

        void onSingleTap(ScupDialog dialog, float x, float y);
    }

    /**
     * {@link ScupDialog}의 Title 버튼 클릭 이벤트를 수신하기 위한 콜백 인터페이스를 정의한다.
     * {@link ScupDialog#setTitleButtonClickListener(TitleButtonClickListener)} method를 통해 전달되는 파라미터 값 타입이다.
     *
     */
    public interface TitleButtonClickListener {
        void onClick(ScupDialog dialog);
    }

    /**
     * {@link ScupDialog}에서 Update 호출 후 업데이트한 결과를 통보받기 위한 콜백 인터페이스를 정의한다.
     * {@link ScupDialog#setUpdateCompleteListener(UpdateCompleteListener)} method를 통해 전달되는 파라미터 값 타입이다.
     *
     */
    public interface UpdateCompleteListener {
        void onUpdateComplete(ScupDialog dialog, String id);
    }

    /**
     * Holds one encoded bitmap until sendBitmap delivers it. The format is written into the
     * descriptor that precedes the data.
     */
    static class CachedBitmap {
        private final int format;

        private final Bitmap bitmap;

        private final byte[] data;

        CachedBitmap(int format, Bitmap bitmap, byte[] data) {
            this.format = format;
            this.bitmap = bitmap;
            this.data = data;
        }

        int getFormat() {
            return format;
        }

        Bitmap getBitmap() {
            return bitmap;
        }

        byte[] getData() {
            return data;
        }
    }
}
