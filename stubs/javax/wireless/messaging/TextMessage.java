// 代替 WMA（JSR 120）的 TextMessage 接口，只有 iApp 用到的成员
package javax.wireless.messaging;

public interface TextMessage extends Message {

	void setPayloadText(String data);
}
