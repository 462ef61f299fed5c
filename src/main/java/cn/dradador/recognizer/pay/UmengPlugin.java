/*
 * Bridges the Flutter method channel dradador.cn/umeng to the Umeng social SDK for QQ and WeChat
 * login, content sharing and SDK startup. The engine binding is stored first in
 * onAttachedToEngine; only when an activity attaches does setupChannel build the channel from that
 * binding's messenger, capture the activity, and register this object for method calls, permission
 * results and activity results. onMethodCall dispatches on the method name. The login calls hand
 * their pending result to one shared MyUMAuthListener, and the share calls rely on the
 * ShareManager that the init call creates. The static registerWith path does the same wiring
 * through the older registrar API.
 */
package cn.dradador.recognizer.pay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.dradador.recognizer.CameraDeteCtorApplication;
import cn.dradador.recognizer.R;
import cn.dradador.recognizer.utils.ShareManager;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.JvmStatic;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UmengPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener, PluginRegistry.RequestPermissionsResultListener {
   @Nullable
   private FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
   @Nullable
   private MethodChannel channel;
   @Nullable
   private Activity context;
   @Nullable
   private ShareManager shareManager;
   /**
    * One listener serves both qqLogin and wechatLogin and is created on the first login call, so a
    * login in flight on one platform blocks a login request on the other while its logining flag
    * is set.
    */
   @Nullable
   private UmengPlugin.MyUMAuthListener authListener;
   /**
    * The channel only connects if the Flutter side uses this exact name.
    */
   private static final String channelName = "dradador.cn/umeng";
   @NotNull
   public static final UmengPlugin.Companion companion = new UmengPlugin.Companion();

   @Nullable
   public final FlutterPlugin.FlutterPluginBinding getFlutterPluginBinding() {
      return this.flutterPluginBinding;
   }

   public final void setFlutterPluginBinding(@Nullable FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
      this.flutterPluginBinding = flutterPluginBinding;
   }

   @Nullable
   public final MethodChannel getChannel() {
      return this.channel;
   }

   public final void setChannel(@Nullable MethodChannel channel) {
      this.channel = channel;
   }

   @Nullable
   public final Activity getContext() {
      return this.context;
   }

   public final void setContext(@Nullable Activity context) {
      this.context = context;
   }

   @Nullable
   public final ShareManager getShareManager() {
      return this.shareManager;
   }

   public final void setShareManager(@Nullable ShareManager shareManager) {
      this.shareManager = shareManager;
   }

   @Nullable
   public final UmengPlugin.MyUMAuthListener getAuthListener() {
      return this.authListener;
   }

   public final void setAuthListener(@Nullable UmengPlugin.MyUMAuthListener authListener) {
      this.authListener = authListener;
   }

   @JvmStatic
   public static final void registerWith(@NotNull PluginRegistry.Registrar registry) {
      companion.registerWith(registry);
   }

   @Override
   public void onAttachedToEngine(@NotNull FlutterPlugin.FlutterPluginBinding binding) {
      Intrinsics.checkNotNullParameter(binding, "binding");
      // Only the binding is kept here; the channel waits for an activity, because setupChannel
      // needs both this binding's messenger and the activity.
      this.flutterPluginBinding = binding;
   }

   private final void sdkInit() {
      // Delegates to the application singleton's initSdk, and is reached only through the sdkInit
      // method call.
      CameraDeteCtorApplication application = CameraDeteCtorApplication.Companion.getInstance();
      application.initSdk();
   }

   @Override
   public void onAttachedToActivity(@NotNull ActivityPluginBinding binding) {
      Intrinsics.checkNotNullParameter(binding, "binding");
      this.setupChannel(binding);
   }

   @Override
   public void onReattachedToActivityForConfigChanges(@NotNull ActivityPluginBinding binding) {
      Intrinsics.checkNotNullParameter(binding, "binding");
      // A configuration change rebuilds the channel and registers the listeners again on the new
      // binding, replacing the channel cleared in onDetachedFromActivityForConfigChanges.
      this.onAttachedToActivity(binding);
   }

   private final void setupChannel(ActivityPluginBinding binding) {
      FlutterPlugin.FlutterPluginBinding pluginBinding = this.flutterPluginBinding;
      // Throws if onAttachedToEngine has not run or onDetachedFromEngine has cleared the binding,
      // so the engine binding must come before the activity binding.
      Intrinsics.checkNotNull(pluginBinding);
      BinaryMessenger messenger = pluginBinding.getBinaryMessenger();
      this.channel = new MethodChannel(messenger, channelName);
      // The activity is stored before the handler is set, so any call arriving on the new channel
      // can already use context.
      this.context = binding.getActivity();
      MethodChannel methodChannel = this.channel;
      Intrinsics.checkNotNull(methodChannel);
      methodChannel.setMethodCallHandler(this);
      // Listeners are added to the given binding on every attachment, including reattachments
      // after a configuration change.
      binding.addRequestPermissionsResultListener(this);
      binding.addActivityResultListener(this);
   }

   @Override
   public void onDetachedFromActivityForConfigChanges() {
      this.onDetachedFromActivity();
   }

   @Override
   public void onDetachedFromActivity() {
      this.teardownChannel();
   }

   /**
    * Clearing the handler stops the messenger from routing calls here; context and shareManager
    * are kept, so a later init call finds the existing manager and does not create another.
    */
   private final void teardownChannel() {
      MethodChannel methodChannel = this.channel;
      if (methodChannel != null) {
         methodChannel.setMethodCallHandler(null);
      }

      this.channel = null;
   }

   @Override
   public void onMethodCall(@NotNull MethodCall call, @NotNull MethodChannel.Result result) {
      Intrinsics.checkNotNullParameter(call, "call");
      Intrinsics.checkNotNullParameter(result, "result");
      // A null method name, or any name not matched below, falls through to notImplemented.
      String method = call.method;
      if (method != null) {
         switch (method) {
         case "qqLogin": {
            // Created with logining false; the flag turns true only when the SDK calls onStart.
            if (this.authListener == null) {
               this.authListener = new UmengPlugin.MyUMAuthListener(false);
            }

            UmengPlugin.MyUMAuthListener qqListener = this.authListener;
            Intrinsics.checkNotNull(qqListener);
            // While a login is in flight, a second request gets an error at once instead of
            // replacing the stored result, which would leave the first caller without a reply.
            if (qqListener.getLogining()) {
               result.error("logining", "正在处理，请稍后", null);
               return;
            }

            // The result must be stored before getPlatformInfo, because the listener's callbacks
            // reply through it and throw if it was never set.
            qqListener.setResult(result);
            // Requests the QQ user profile; the listener answers the Flutter result later, so
            // nothing is replied here.
            UMShareAPI.get(this.context).getPlatformInfo(this.context, SHARE_MEDIA.QQ, qqListener);
            return;
         }
         case "init":
            // Repeated init calls reuse the first ShareManager and do not run initShare or
            // onCreate again, yet each call still replies success.
            if (this.shareManager == null) {
               this.shareManager = new ShareManager();
               ShareManager initManager = this.shareManager;
               Intrinsics.checkNotNull(initManager);
               Activity initActivity = this.context;
               Intrinsics.checkNotNull(initActivity);
               // initShare is given a callback that receives a permission name; if that permission
               // is not granted, a runtime request with code 0 is made, and for the external
               // storage write permission a toast is shown as well.
               initManager.initShare(initActivity, new Function1<String, Unit>() {
                  public final void onPermissionResult(@NotNull String permission) {
                     Intrinsics.checkNotNullParameter(permission, "");
                     if (!UmengPlugin.this.hasPermission(permission)) {
                        Activity activity = UmengPlugin.this.getContext();
                        Intrinsics.checkNotNull(activity);
                        // onRequestPermissionsResult reports every request as handled without
                        // reading its code or grants.
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
                        if (Intrinsics.areEqual(Manifest.permission.WRITE_EXTERNAL_STORAGE, permission)) {
                           Toast.makeText(UmengPlugin.this.getContext(), "请开启应用存储权限", Toast.LENGTH_SHORT).show();
                        }
                     }

                  }

                  // Implements the Function1 interface by forwarding to onPermissionResult and
                  // returning Unit.
                  @Override
                  public Unit invoke(String permission) {
                     onPermissionResult(permission);
                     return Unit.INSTANCE;
                  }
               });
               ShareManager createManager = this.shareManager;
               Intrinsics.checkNotNull(createManager);
               Activity createActivity = this.context;
               Intrinsics.checkNotNull(createActivity);
               // onCreate runs after initShare on the same activity; both need the activity
               // captured at channel setup, so init throws if none is attached.
               createManager.onCreate(createActivity);
            }

            result.success(null);
            return;
         case "wechatLogin": {
            // Same flow as qqLogin but with SHARE_MEDIA.WEIXIN; because the listener and its flag
            // are shared, a QQ login in progress also blocks this call.
            if (this.authListener == null) {
               this.authListener = new UmengPlugin.MyUMAuthListener(false);
            }

            UmengPlugin.MyUMAuthListener wechatListener = this.authListener;
            Intrinsics.checkNotNull(wechatListener);
            if (wechatListener.getLogining()) {
               result.error("logining", "正在处理，请稍后", null);
               return;
            }

            wechatListener.setResult(result);
            UMShareAPI.get(this.context).getPlatformInfo(this.context, SHARE_MEDIA.WEIXIN, wechatListener);
            return;
         }
         case "share": {
            // Missing string arguments become empty strings and a missing type becomes -1; for
            // example a call with only url set gives type -1, empty title and content, and takes
            // the final branch.
            String url = call.argument("url");
            if (url == null) {
               url = "";
            }

            String title = call.argument("title");
            if (title == null) {
               title = "";
            }

            String content = call.argument("content");
            if (content == null) {
               content = "";
            }

            Integer typeValue = call.argument("type");
            if (typeValue == null) {
               typeValue = -1;
            }

            int type = typeValue.intValue();
            // Type 0 shares to WeChat, 1 to QQ and 2 to SMS; any other value, including -1, goes
            // to the board path. Without a prior init, shareManager is null, every branch is
            // skipped, and the call still replies success.
            if (type == 0) {
               ShareManager wechatShareManager = this.shareManager;
               if (wechatShareManager != null) {
                  Activity wechatShareActivity = this.context;
                  Intrinsics.checkNotNull(wechatShareActivity);
                  wechatShareManager.share(wechatShareActivity, url, title, content, R.mipmap.ic_launcher, SHARE_MEDIA.WEIXIN);
               }
            } else if (type == 1) {
               ShareManager qqShareManager = this.shareManager;
               if (qqShareManager != null) {
                  Activity qqShareActivity = this.context;
                  Intrinsics.checkNotNull(qqShareActivity);
                  qqShareManager.share(qqShareActivity, url, title, content, R.mipmap.ic_launcher, SHARE_MEDIA.QQ);
               }
            } else if (type == 2) {
               ShareManager smsShareManager = this.shareManager;
               if (smsShareManager != null) {
                  Activity smsShareActivity = this.context;
                  Intrinsics.checkNotNull(smsShareActivity);
                  smsShareManager.share(smsShareActivity, url, title, content, R.mipmap.ic_launcher, SHARE_MEDIA.SMS);
               }
            } else {
               ShareManager boardShareManager = this.shareManager;
               if (boardShareManager != null) {
                  // The board path first stores the content with initData and then calls the
                  // one-argument share, which takes only the activity.
                  boardShareManager.initData(url, title, content, R.mipmap.ic_launcher);
               }

               boardShareManager = this.shareManager;
               if (boardShareManager != null) {
                  Activity boardActivity = this.context;
                  Intrinsics.checkNotNull(boardActivity);
                  boardShareManager.share(boardActivity);
               }
            }

            result.success(null);
            return;
         }
         case "sdkInit":
            this.sdkInit();
            result.success(null);
            return;
         default:
            break;
         }
      }

      result.notImplemented();
   }

   @Override
   @RequiresApi(
      api = Build.VERSION_CODES.M
   )
   public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
      // Logs the request and result codes, the current ShareManager, the thread name and this
      // instance for tracing.
      Log.d("UmengPlugin", "requestCode " + requestCode + ", resultCode " + resultCode + ", " + this.shareManager + ", thread " + Thread.currentThread().getName() + ", " + this);
      ShareManager manager = this.shareManager;
      // Every activity result is passed to ShareManager when one exists; returning false reports
      // the result as not consumed by this plugin.
      if (manager != null) {
         Activity activity = this.context;
         Intrinsics.checkNotNull(activity);
         manager.onActivityResult(activity, requestCode, resultCode, data);
      }

      return false;
   }

   @Override
   @RequiresApi(
      api = Build.VERSION_CODES.M
   )
   public boolean onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
      Intrinsics.checkNotNullParameter(permissions, "permissions");
      Intrinsics.checkNotNullParameter(grantResults, "grantResults");
      // Returns true for every permission result without inspecting codes or grants; the outcome
      // is passed neither to Flutter nor to ShareManager.
      return true;
   }

   /**
    * Checks against the stored activity, so it throws if context is null.
    */
   private final boolean hasPermission(String permission) {
      Activity activity = this.context;
      Intrinsics.checkNotNull(activity);
      return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
   }

   @Override
   public void onDetachedFromEngine(@NotNull FlutterPlugin.FlutterPluginBinding binding) {
      Intrinsics.checkNotNullParameter(binding, "binding");
      // Only the engine binding is dropped; a later setupChannel before a new onAttachedToEngine
      // would throw on its null check.
      this.flutterPluginBinding = null;
   }

   /**
    * Forwards the outcome of a Umeng platform login to the pending Flutter result.
    */
   public static final class MyUMAuthListener implements UMAuthListener {
      /**
       * Set true by onStart and back to false by onComplete, onError and onCancel; onMethodCall
       * reads it to refuse overlapping logins.
       */
      private boolean logining;
      /**
       * Pending Flutter reply for the current login; it is replaced on each accepted login call
       * and not cleared after use.
       */
      private MethodChannel.Result result;

      public MyUMAuthListener(boolean logining) {
         this.logining = logining;
      }

      public final boolean getLogining() {
         return this.logining;
      }

      public final void setLogining(boolean logining) {
         this.logining = logining;
      }

      @Override
      public void onStart(@NotNull SHARE_MEDIA platform) {
         Intrinsics.checkNotNullParameter(platform, "platform");
         this.logining = true;
      }

      @Override
      public void onComplete(@NotNull SHARE_MEDIA platform, int action, @NotNull Map<String, String> data) {
         Intrinsics.checkNotNullParameter(platform, "platform");
         Intrinsics.checkNotNullParameter(data, "data");
         MethodChannel.Result callResult = this.result;
         if (callResult == null) {
            // Throws if no result has been set, so setResult must precede any SDK callback.
            Intrinsics.throwUninitializedPropertyAccessException("result");
         }

         // Replies with the user-info map exactly as the SDK delivered it, then clears the flag so
         // the next login is accepted.
         callResult.success(data);
         this.logining = false;
      }

      @Override
      public void onError(@NotNull SHARE_MEDIA platform, int action, @NotNull Throwable throwable) {
         Intrinsics.checkNotNullParameter(platform, "platform");
         Intrinsics.checkNotNullParameter(throwable, "");
         MethodChannel.Result callResult = this.result;
         if (callResult == null) {
            Intrinsics.throwUninitializedPropertyAccessException("result");
         }

         // The throwable is not passed on; Flutter receives only the code error with an empty
         // message.
         callResult.error("error", "", null);
         this.logining = false;
      }

      @Override
      public void onCancel(@NotNull SHARE_MEDIA platform, int action) {
         Intrinsics.checkNotNullParameter(platform, "platform");
         MethodChannel.Result callResult = this.result;
         if (callResult == null) {
            Intrinsics.throwUninitializedPropertyAccessException("result");
         }

         // Cancellation is reported as an error with code login canceled, so the Flutter caller
         // sees a failed call rather than a success.
         callResult.error("login canceled", "", null);
         this.logining = false;
      }

      public final void setResult(@NotNull MethodChannel.Result result) {
         Intrinsics.checkNotNullParameter(result, "result");
         this.result = result;
      }
   }

   public static final class Companion {
      @JvmStatic
      public final void registerWith(@NotNull PluginRegistry.Registrar registry) {
         Intrinsics.checkNotNullParameter(registry, "registry");
         // Wires the same channel name, handler and listeners as setupChannel, but from the
         // registrar's messenger and activity; flutterPluginBinding stays null on this path.
         MethodChannel methodChannel = new MethodChannel(registry.messenger(), UmengPlugin.channelName);
         UmengPlugin plugin = new UmengPlugin();
         plugin.setContext(registry.activity());
         methodChannel.setMethodCallHandler(plugin);
         registry.addRequestPermissionsResultListener(plugin);
         registry.addActivityResultListener(plugin);
      }

      private Companion() {
      }
   }
}
