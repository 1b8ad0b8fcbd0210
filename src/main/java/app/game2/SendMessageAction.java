/*
 * Sends the text typed in a dialog's input as a type-5 packet carrying the thread id, at most once
 * per instance. On empty input or a failed send it shows an error whose follow-up RestoreAction
 * reopens the page for another try. On success it marks itself sent, runs the callback, closes the
 * dialog and shows a confirmation.
 */
package app.game2;

import app.io.ConnectionManager;
import app.io.NetBase;
import app.io.Packet;
import app.net.GameClient;
import app.state.GameController;
import game.ui.UnlockAction;

import java.io.IOException;

public final class SendMessageAction implements Action {
	public final Menu page;
	public final int threadId;
	public final Action onSuccess;
	public boolean sent;
	public SendMessageAction(Menu page,int threadId,UnlockAction onSuccess){
		this.page = page;
		this.threadId = threadId;
		this.onSuccess = onSuccess;
	}
	@Override
	public void run(){
		if(this.sent) return;
		// Does nothing unless its own page is still the open dialog, so a trigger from a dialog
		// that has since been replaced is ignored.
		if(GameController.currentDialog != this.page) return;
		String message = this.page.input.text;
		if(message == null || message.trim().length()==0){ GameController.showMessageThen("Nhập nội dung tin nhắn.", new RestoreAction(this)); return; }
		GameClient client = GameClient.getInstance();
		NetBase connection = (NetBase) client.handle;
		boolean sentMsg;
		// Only a connected handle is used; otherwise the send counts as failed without building a
		// packet.
		if(connection != null && ((ConnectionManager) connection).connected && message.trim().length()!=0){
			Packet packet = new Packet((byte) 5);
			try{
				packet.dataOut.writeInt(this.threadId);
				packet.dataOut.writeUTF(message);
				((ConnectionManager) client.handle).send(packet);
				packet.close();
				sentMsg = true;
			}catch(IOException e){
				packet.close();
				sentMsg = false;
			}
		} else {
			sentMsg = false;
		}
		if(!sentMsg){ GameController.showMessageThen("Chưa gửi được tin nhắn. Kiểm tra kết nối rồi thử lại.", new RestoreAction(this)); return; }
		// Set before the callback so that later runs and RestoreAction both treat the message as
		// delivered.
		this.sent = true;
		if(this.onSuccess != null) this.onSuccess.run();
		GameController.hideDialog();
		GameController.showMessage("Đã gửi yêu cầu tin nhắn. Chờ phản hồi từ máy chủ.");
	}
}
