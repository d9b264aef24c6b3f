/*
 * Hashes the phone number's default-charset bytes with MD5 into 32 lowercase hex digits.
 */
import java.security.MessageDigest;

// 由手机号生成注册码：手机号的 MD5，32 位小写十六进制
public class RegisterCodeGenerator {

	public String generateCode(String phone) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(phone.getBytes());
		StringBuffer code = new StringBuffer();
		for (int i = 0; i < d.length; i++)
			code.append(Integer.toHexString((d[i] & 0xFF) | 0x100).substring(1));
		return code.toString();
	}
}
