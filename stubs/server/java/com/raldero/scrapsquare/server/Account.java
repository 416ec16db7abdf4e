// Part of the replacement backend (see ReplacementServer): what the account screens send to the
// passport host besides user/*: SMS codes (GetValidCode1.ashx: a key, then the send; the codes go
// to an outbox, since no SMS can be sent here), their check (CheckValidCode.ashx), registration
// (MobileRegister2.ashx) and password reset (MobileResetPwd2.ashx), over the shared Accounts; the
// user agreement page from seed.json's "account".
package com.raldero.scrapsquare.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class Account {

	/** One SMS code sent. */
	public static class Sms {
		public String phone, key, code;
		public long sent = System.currentTimeMillis();
	}

	public final List<Sms> outbox = new ArrayList<Sms>();
	private final List<String[]> keys = new ArrayList<String[]>();
	private final Random random = new Random();
	private final long lifetime;

	public Account(ReplacementServer server) {
		JsonObject data = server.data.getAsJsonObject("account");
		lifetime = data.get("codeMinutes").getAsLong() * 60000L;
		Accounts accounts = server.accounts;
		server.on("GetValidCode1.ashx", request -> {
			String phone = request.param("Phone");
			JsonObject answer = new JsonObject();
			if ("get".equals(request.param("getkey"))) {
				String key = UUID.randomUUID().toString().replace("-", "");
				keys.add(new String[] { phone, key });
				answer.addProperty("key", key);
			} else {
				answer.addProperty("code", "-1");
				for (String[] pair : keys) {
					if (pair[0].equals(phone) && pair[1].equals(request.param("key"))) {
						Sms sms = new Sms();
						sms.phone = phone;
						sms.key = pair[1];
						sms.code = String.format("%06d", random.nextInt(1000000));
						outbox.add(sms);
						answer.addProperty("code", "1");
					}
				}
			}
			return array(answer);
		});
		server.on("CheckValidCode.ashx", request -> {
			JsonObject answer = new JsonObject();
			answer.addProperty("code", check(request.param("Phone"), request.param("key"), request.param("code")));
			return array(answer);
		});
		server.on("MobileRegister2.ashx", request -> {
			String phone = request.param("Phone");
			String check = check(phone, request.param("key"), request.param("ValidCode"));
			if (!check.equals("1")) {
				return check.equals("-2") ? "\"验证码已超时，请重新获取\"" : "\"验证码错误\"";
			}
			if (accounts.find("phoneNum", phone) != null) {
				return "\"手机号已经在车讯网使用过\"";
			}
			accounts.add(phone, request.param("Pwd"), "车友" + phone.substring(phone.length() - 4));
			return "\"注册成功\"";
		});
		server.on("MobileResetPwd2.ashx", request -> {
			String phone = request.param("UserNameOrPhone");
			JsonObject user = accounts.find("phoneNum", phone);
			if (user == null) {
				return "\"用户名或手机号不存在\"";
			}
			String check = check(phone, null, request.param("ValidCode"));
			if (!check.equals("1")) {
				return check.equals("-2") ? "\"验证码已超时，请重新获取\"" : "\"验证码错误\"";
			}
			user.addProperty("password", request.param("NewPwd"));
			return "\"重置密码成功\"";
		});
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
				.append(data.get("agreementTitle").getAsString()).append("</title></head><body><h3>")
				.append(data.get("agreementTitle").getAsString()).append("</h3>");
		for (JsonElement paragraph : data.getAsJsonArray("agreement")) {
			page.append("<p>").append(paragraph.getAsString()).append("</p>");
		}
		String agreement = page.append("</body></html>").toString();
		server.on("user/userprotocol.html", request -> agreement);
		server.addPart(this);
	}

	/** The last code sent to the phone, or null. */
	public Sms last(String phone) {
		for (int i = outbox.size() - 1; i >= 0; i--) {
			if (outbox.get(i).phone.equals(phone)) {
				return outbox.get(i);
			}
		}
		return null;
	}

	/** 1 right, -1 wrong, -2 expired, 0 when no code went to that phone (with that key, when one is given). */
	private String check(String phone, String key, String code) {
		Sms sms = null;
		for (Sms each : outbox) {
			if (each.phone.equals(phone) && (key == null || each.key.equals(key))) {
				sms = each;
			}
		}
		if (sms == null) {
			return "0";
		}
		if (!sms.code.equals(code)) {
			return "-1";
		}
		return System.currentTimeMillis() - sms.sent > lifetime ? "-2" : "1";
	}

	private static JsonArray array(JsonObject object) {
		JsonArray array = new JsonArray();
		array.add(object);
		return array;
	}
}
