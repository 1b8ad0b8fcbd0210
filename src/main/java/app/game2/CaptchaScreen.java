/*
 * Handles one numeric captcha challenge at a time. show stores the decoded image and request id
 * and opens an answer input on the battle screen; the input action checks the answer and sends it
 * to the server; onResponse then either reopens the input or ends the challenge. A single shared
 * instance is reached through getInstance. The state carried between these calls is active,
 * requestId, status, lastSubmit and message. lastSubmit limits sends to one per 1200 ms and is
 * cleared to 0 whenever a new challenge or a matching response arrives.
 */
package app.game2;

import app.io.ConnectionManager;
import app.io.Packet;
import app.net.GameClient;
import app.net.ImageRef;
import app.net.TextureEnums;
import app.state.GameController;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CaptchaScreen extends SoftKeyScreen {
   public static CaptchaScreen instance;
   public boolean active = false;
   public int requestId;
   public ImageRef captchaImage;
   public int status;
   public long lastSubmit = 0L;
   public String message = "";

   public CaptchaScreen() {
   }

   public static CaptchaScreen getInstance() {
      if (instance == null) {
         instance = new CaptchaScreen();
      }

      return instance;
   }

   public final void reset() {
   }

   /**
    * Disposes the texture only when the whole image chain exists, then drops the reference in
    * every case, so a second call just clears an already null field.
    */
   public final void releaseImage() {
      if (this.captchaImage != null && this.captchaImage.image != null && this.captchaImage.image.texture != null) {
         this.captchaImage.image.texture.dispose();
      }

      this.captchaImage = null;
   }

   /**
    * Responses are ignored unless a challenge is active and requestType equals the stored
    * requestId. The first argument picks the outcome. A value of 2 stores msg, or a default, in
    * message, clears the typed text and calls submit again. A value of 1 or 3 ends the challenge,
    * frees the image, closes the battle screen if it is the current dialog, and shows msg or a
    * default. Any other value only updates status and lastSubmit.
    */
   public final void onResponse(int requestId, int requestType, int status, String msg) {
      if (this.active && this.requestId == requestType) {
         this.status = status;
         this.lastSubmit = 0L;
         if (requestId == 2) {
            this.message = msg == null ? "Dap an sai, thu lai" : msg;
            Menu menu = GameController.battleScreen;
            if (menu != null) {
               menu.input.setText("");
            }

            this.submit();
         } else {
            if (requestId == 1 || requestId == 3) {
               this.active = false;
               this.releaseImage();
               if (GameController.currentDialog == GameController.battleScreen) {
                  GameController.hideDialog();
               }

               GameController.showMessage(msg == null ? "Ket thuc CAPTCHA" : msg);
            }

         }
      }
   }

   /**
    * Does nothing unless a challenge is active and the battle screen exists. It marks the menu
    * list for re-layout and hides the dialog list, then opens the input only if the battle screen
    * is not already the current dialog, so repeated calls do not open a second input.
    */
   public final void submit() {
      if (this.active) {
         if (GameController.battleScreen != null) {
            ListLayout layout = GameController.menuList;
            if (layout != null) {
               layout.laidOut = false;
            }

            ListState state = GameController.dialogList;
            if (state != null) {
               state.visible = false;
            }

            if (GameController.currentDialog != GameController.battleScreen) {
               GameController.battleScreen.showInput("Nh\u1eadp \u0111\u00e1p \u00e1n captcha:", new Action() {
                  public final void run() {
                     if (CaptchaScreen.this.active) {
                        Menu menu = GameController.battleScreen;
                        if (menu != null) {
                           String input = menu.input.text.trim();
                           // Accepts 1 to 3 characters after trimming, each a digit from '0' to
                           // '9'. For example "42" passes, "4a" sets the digits-only message, and
                           // "1234" sets the length message; neither of the last two sends
                           // anything.
                           if (input.length() >= 1 && input.length() <= 3) {
                              for(int i = 0; i < input.length(); ++i) {
                                 char c = input.charAt(i);
                                 if (c < '0' || c > '9') {
                                    CaptchaScreen.this.message = "Chi duoc nhap so";
                                    return;
                                 }
                              }

                              long now = System.currentTimeMillis();
                              // A send within 1200 ms of the previous one is dropped without
                              // changing message. Because lastSubmit starts at 0, the first send
                              // of a challenge always passes.
                              if (now - CaptchaScreen.this.lastSubmit < 1200L) {
                                 return;
                              }

                              CaptchaScreen.this.lastSubmit = now;
                              CaptchaScreen.this.message = "Dang kiem tra...";
                              GameClient client = GameClient.getInstance();
                              int id = CaptchaScreen.this.requestId;
                              // The packet carries the stored request id as an int followed by the
                              // answer as a UTF string, in that order. close runs in finally
                              // whether or not writing or sending throws.
                              Packet packet = TextureEnums.createBuffer(client, (byte)-119);
                              DataOutputStream dos = packet.dataOut;

                              try {
                                 dos.writeInt(id);
                                 dos.writeUTF(input);
                                 ((ConnectionManager) client.handle).send(packet);
                              } catch (IOException e) {
                              } finally {
                                 packet.close();
                              }
                           } else {
                              CaptchaScreen.this.message = "Hay nhap tu 1 den 3 chu so";
                           }
                        }
                     }
                  }
               }, new NoOpCallback(), 1);
               GameController.battleScreen.input.inputMode = 3;
               GameController.currentDialog = GameController.battleScreen;
            }
         }
      }
   }

   public final void show(int requestId, int status, byte[] data) {
      if (requestId > 0 && data.length != 0) {
         // A new image is decoded only for a new challenge or when none is active. Repeating the
         // same id while active keeps the current image, message and throttle, and only updates
         // status and reopens the input.
         if (!this.active || this.requestId != requestId) {
            this.releaseImage();
            this.captchaImage = ImageRef.decodeFromBytes(data.length, data);
            this.requestId = requestId;
            this.lastSubmit = 0L;
            this.message = "";
         }

         this.status = status;
         this.active = true;
         this.submit();
      }
   }
}
