/*
 * Robolectric tests of chat, shared location and file screens, and live invitations. The app is
 * signed in as one registered user, while Peer plays a second user over socket.io on port 8801.
 * setUp and tearDown clear the process-wide CallSocketUtils instance, so each test starts a fresh
 * call socket. openChat, openVoice and deliverAnswer chain one invitation: the chat brings the
 * app's call socket up, a relayed message makes the app start VoiceActivity, and the answer
 * arrives later as a new intent. Peer.next blocks until a message arrives for its user and checks
 * its status, so the actions of each test are paired with the statuses the relay sends back.
 */
package com.valvivio.video.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.miteto.roadmonitor.R;
import com.valvivio.video.StandIn;
import com.valvivio.video.activity.RecorderActivity;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.chat.activity.BaiduMapActivity;
import com.valvivio.video.chat.activity.ChatActivity;
import com.valvivio.video.chat.activity.ShowNormalFileActivity;
import com.valvivio.video.chat.activity.VoiceActivity;
import com.valvivio.video.socket.CallSocketUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * Jobs 31 (chat through the chat SDK stand-in) and 32 (live invitations through the stand-in's
 * call relay on 8801). The app is one user; the other user is a plain socket.io client.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatCallJobsTest {
    /**
     * me and other are the user names returned by register. peer is set only by openChat, so it
     * stays null when a test never opens a chat.
     */
    private Application app;
    private String me;
    private String other;
    private Peer peer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.use(app);
        // One call socket per process: start without one, as a fresh app does.
        CallSocketUtils.destroyInstance();
        // Both users share one password; only me is signed in to the app.
        other = StandIn.register("123456");
        me = StandIn.register("123456");
        StandIn.signIn(app, me, "123456");
    }

    @After
    public void tearDown() {
        // Cleared again so no test inherits a connected call socket from an earlier one.
        CallSocketUtils.destroyInstance();
        if (peer != null) {
            peer.socket.close();
        }
    }

    @Test
    public void chatSendsAndShowsMessages() throws Exception {
        ActivityController<ChatActivity> controller = openChat();
        ChatActivity chat = controller.get();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_invite_live_btn).getVisibility());
        EditText input = chat.findViewById(R.id.chat_input_et);
        input.setText("北环路口拥堵，请支援");
        chat.findViewById(R.id.chat_send_btn).performClick();
        // Sending empties the input, and the list's last item is the sent line prefixed with the
        // app user's label.
        assertEquals("", input.getText().toString());
        ListView lines = chat.findViewById(R.id.chat_lv);
        assertEquals("我: 北环路口拥堵，请支援", lines.getAdapter().getItem(lines.getCount() - 1));

        // The other user has it unread and answers; back on the chat screen the answer is listed.
        String imMe = YZBApplication.getUser_2().getImuser();
        // The SDK's user is swapped while the chat screen is paused. The reply is only looked for
        // after resume, so the check relies on the screen picking it up when it resumes.
        controller.pause();
        // The chat SDK now acts as the other user ("im" + name). Their conversation with the app
        // user holds one unread message, the one just sent.
        EMChat.getInstance().setUserName("im" + other);
        assertEquals(1, EMChatManager.getInstance().getConversation(imMe).getUnreadMsgCount());
        EMMessage reply = EMMessage.createSendMessage(EMMessage.Type.TXT);
        reply.addBody(new TextMessageBody("收到，马上到"));
        reply.setReceipt(imMe);
        EMChatManager.getInstance().sendMessage(reply, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
                // A failed send becomes an AssertionError rather than passing silently.
                throw new AssertionError(error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // The SDK's user is switched back to the app user before resume, so the screen reads the
        // conversation as the app user.
        EMChat.getInstance().setUserName(imMe);
        controller.resume();
        assertEquals("im" + other + ": 收到，马上到", lines.getAdapter().getItem(lines.getCount() - 1));
    }

    @Test
    public void locationAndFileScreensOpenWithTheirExtras() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.299);
        fix.setLongitude(120.1555);
        fix.setTime(System.currentTimeMillis());
        // The fix carries a current time and is fed through the shadow LocationManager, so the map
        // can place the device's own position.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        BaiduMapActivity send = Robolectric.buildActivity(BaiduMapActivity.class).setup().get();
        ViewGroup map = send.findViewById(R.id.baidu_map_view);
        StandIn.waitFor("own position on the map", () -> map.getChildCount() == 1);
        // The right toolbar button returns the shown position as a RESULT_OK result. The
        // coordinates must match the fix within 1e-9.
        send.findViewById(R.id.toolbar_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        assertEquals(30.299, shadowOf(send).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(120.1555, shadowOf(send).getResultIntent().getDoubleExtra("longitude", 0), 1e-9);

        // When built with coordinates in its extras, the screen shows that point at once, with no
        // wait for a fix.
        BaiduMapActivity shown = Robolectric.buildActivity(BaiduMapActivity.class, new Intent(app, BaiduMapActivity.class)
                .putExtra("latitude", 30.2741).putExtra("longitude", 120.1551).putExtra("address", "中山路1号")).setup().get();
        assertEquals(1, ((ViewGroup) shown.findViewById(R.id.baidu_map_view)).getChildCount());

        // The file is written so that its path under StandIn.DIR matches the path in the URL given
        // below.
        File served = new File(StandIn.DIR, "files/chat/card.html");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), "<h3>张伟</h3>".getBytes(StandardCharsets.UTF_8));
        File local = new File(app.getCacheDir(), "card.html");
        Intent file = new Intent(app, ShowNormalFileActivity.class).putExtra("msgbody", new FileMessageBody(
                local.getPath(), "http://" + StandIn.HOST + ":" + StandIn.PORT + "/files/chat/card.html", "s3cret"));
        ShowNormalFileActivity download = Robolectric.buildActivity(ShowNormalFileActivity.class, file).setup().get();
        // The screen finishes once the download is done. The view intent is then recorded on the
        // application, with the local file's URI and a type of text/html.
        StandIn.waitFor("file downloaded", download::isFinishing);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(local), open.getData());
        assertEquals("text/html", open.getType());
        assertEquals("<h3>张伟</h3>", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void invitationAcceptedOpensRecorder() throws Exception {
        ActivityController<ChatActivity> chat = openChat();
        // The peer invites the app user with type 1 and id 0. The id carried by the status-1
        // message the peer gets back is the one the accept must carry later.
        peer.send(me, 1, 0);
        long id = peer.next(1).getLong("id");

        ActivityController<VoiceActivity> controller = openVoice(chat);
        VoiceActivity voice = controller.get();
        // On the invited side the hang-up button is hidden, and the prompt ends with the inviting
        // text.
        assertEquals(View.GONE, voice.findViewById(R.id.hang_up).getVisibility());
        assertTrue(((TextView) voice.findViewById(R.id.invate_face_online_play)).getText().toString()
                .endsWith("正在邀请您直播"));
        // Accepting reaches the relay as status 3 with the same invitation id.
        tapAnimated(voice.findViewById(R.id.agree_hang_on));
        assertEquals(id, peer.next(3).getLong("id"));
        deliverAnswer(controller);
        assertEquals(RecorderActivity.class.getName(), shadowOf(voice).getNextStartedActivity().getComponent().getClassName());
        assertTrue(voice.isFinishing());
    }

    @Test
    public void invitationFromChatRefusedByTheOtherUser() throws Exception {
        ActivityController<ChatActivity> chat = openChat();
        // An invitation from the chat reaches the peer as status 1, with the app user as caller.
        chat.get().findViewById(R.id.chat_invite_live_btn).performClick();
        JSONObject invite = peer.next(1);
        assertEquals(me, invite.getString("call_userid"));

        ActivityController<VoiceActivity> controller = openVoice(chat);
        // On the inviting side the accept button is hidden.
        assertEquals(View.GONE, controller.get().findViewById(R.id.agree_hang_on).getVisibility());
        // The peer refuses with type 4 and the invitation's id, and it also receives a status-4
        // message itself.
        peer.send(me, 4, invite.getLong("id"));
        peer.next(4);
        deliverAnswer(controller);
        assertEquals("对方已拒绝直播", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void busyCancelAndTimeout() throws Exception {
        ActivityController<ChatActivity> chat = openChat();
        // A third user is connected only for the busy case. The finally block closes its socket
        // even if a check fails.
        Peer third = new Peer(StandIn.register("123456"));
        try {
            // While the third user's invitation rings the other user, the app's own invitation is
            // refused with the busy toast and no screen is started.
            third.send(other, 1, 0);
            long ringing = peer.next(1).getLong("id");
            chat.get().findViewById(R.id.chat_invite_live_btn).performClick();
            StandIn.waitFor("busy toast", () -> "对方正在呼叫中，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(app).getNextStartedActivity());
            // Cancelling with type 2 and the ringing id frees the other user for the next
            // invitation.
            third.send(other, 2, ringing);
            peer.next(2);
        } finally {
            third.socket.close();
        }

        // A second invitation goes through. The caller then hangs up, which reaches the peer as
        // status 2 and comes back to the app as the cancel answer.
        chat.get().findViewById(R.id.chat_invite_live_btn).performClick();
        peer.next(1);
        ActivityController<VoiceActivity> caller = openVoice(chat);
        tapAnimated(caller.get().findViewById(R.id.hang_up));
        peer.next(2);
        deliverAnswer(caller);
        assertEquals("已取消邀请对方直播", ShadowToast.getTextOfLatestToast());

        // openVoice paused the chat, so it is resumed, and the call socket is awaited before the
        // next invitation.
        chat.resume();
        StandIn.waitFor("call socket up", this::callSocketReady);
        peer.send(me, 1, 0);
        peer.next(1);
        VoiceActivity callee = openVoice(chat).get();
        // Advancing the main looper's clock by ten seconds, with no real waiting, lets the
        // unanswered invitation time out. The peer sees status 5, and the screen toasts and
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        peer.next(5);
        assertEquals("已超时", ShadowToast.getTextOfLatestToast());
        assertTrue(callee.isFinishing());
    }

    /** The other user online, and the chat screen with them as the members list opens it. */
    private ActivityController<ChatActivity> openChat() throws Exception {
        // The peer connects before the chat opens, so the other user is already online when the
        // screen starts.
        peer = new Peer(other);
        Intent intent = new Intent(app, ChatActivity.class).putExtra("username", "im" + other)
                .putExtra("called_userid", other).putExtra("chatType", 1);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        StandIn.waitFor("call socket up", this::callSocketReady);
        return chat;
    }

    /** VoiceActivity as the call socket's status 1 opens it over the current screen. */
    private ActivityController<VoiceActivity> openVoice(ActivityController<? extends Activity> under) {
        // Peeking leaves the intent in place, so the wait does not consume it.
        // getNextStartedActivity then takes it.
        StandIn.waitFor("invitation screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceActivity.class.getName(), intent.getComponent().getClassName());
        // The screen underneath is paused, as it would be when a new activity covers it.
        under.pause();
        ActivityController<VoiceActivity> voice = Robolectric.buildActivity(VoiceActivity.class, intent).setup();
        StandIn.waitFor("call socket up", this::callSocketReady);
        return voice;
    }

    /** The answer reopens VoiceActivity, singleTop in the manifest: the system hands it to onNewIntent. */
    private void deliverAnswer(ActivityController<VoiceActivity> controller) {
        VoiceActivity voice = controller.get();
        StandIn.waitFor("answer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceActivity.class.getName(), answer.getComponent().getClassName());
        // newIntent runs onNewIntent on the same instance. If that finishes it, the rest of the
        // lifecycle is run so the activity is torn down.
        controller.newIntent(answer);
        if (voice.isFinishing()) {
            controller.pause().stop().destroy();
        }
    }

    /** The buttons act when their press animation ends. */
    private static void tapAnimated(View button) {
        button.performClick();
        // Idling 500 ms of looper time lets the press animation end, so the button's action runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The app's call socket is connected: a person answers later than that. */
    private boolean callSocketReady() {
        try {
            // Two nested fields are both named mSocket: the CallSocketUtils instance holds a
            // wrapper, and the wrapper holds the socket.io Socket. If either is null, the socket
            // is not ready.
            Object wrapper = field(CallSocketUtils.getInstance(app), "mSocket");
            Socket socket = wrapper == null ? null : (Socket) field(wrapper, "mSocket");
            return socket != null && socket.connected();
        } catch (ReflectiveOperationException e) {
            // A reflection failure, such as a renamed field, fails the test instead of reading as
            // not ready.
            throw new RuntimeException(e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // Walks up from the runtime class until a class declares the field. The loop ends either
        // by returning the value or by rethrowing once the topmost class also lacks it.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** The other user's side of the call relay (websocket only, so it is never between transports). */
    private static class Peer {
        final String name;
        final Socket socket;
        /**
         * Filled on the socket's event thread and drained by the test thread, so a blocking queue
         * carries the messages between the two.
         */
        final BlockingQueue<JSONObject> calls = new LinkedBlockingQueue<>();

        Peer(String name) throws Exception {
            this.name = name;
            IO.Options options = new IO.Options();
            // forceNew gives each Peer its own connection, so the third user's socket is separate
            // from the other user's.
            options.forceNew = true;
            options.transports = new String[]{"websocket"};
            socket = IO.socket("http://" + StandIn.HOST + ":8801", options);
            BlockingQueue<Boolean> up = new LinkedBlockingQueue<>();
            socket.on(Socket.EVENT_CONNECT, a -> up.add(true));
            // Listens on the event named after its own user. Each payload is a JSON string, and a
            // payload that does not parse throws on the socket thread.
            socket.on(name, a -> {
                try {
                    calls.add(new JSONObject((String) a[0]));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            socket.connect();
            // The constructor returns only after the connect event, waiting at most 15 seconds.
            assertNotNull("call relay not reachable on 8801", up.poll(15, TimeUnit.SECONDS));
        }

        void send(String to, int type, long id) throws Exception {
            // Sends the type and id on the callsocket event, with its own name as caller and the
            // given user as the one called.
            socket.emit("callsocket", new JSONObject().put("id", id).put("call_userid", name)
                    .put("called_userid", to).put("type", type).toString());
        }

        JSONObject next(int status) throws Exception {
            // Messages are taken in arrival order, so an unexpected status fails rather than being
            // skipped. The whole message serves as the assertion text, so the failure shows what
            // did arrive.
            JSONObject call = calls.poll(15, TimeUnit.SECONDS);
            assertNotNull("no call message for " + name, call);
            assertEquals(call.toString(), status, call.getInt("status"));
            return call;
        }
    }
}
