/*
 * Turns server JSON responses into the app's entity objects. Some parsers return new entities,
 * while others write into shared static fields (`user`, `welcome_iconUrl`, `list_ad`, `update`)
 * that other code reads later. Required keys are read with `getString`/`getInt`/`getJSONArray`, so
 * a missing key throws `JSONException` to the caller. Optional keys sit in their own try/catch and
 * fall back to defaults such as "无", "0" or "-100", or keep their previous value. `parseHome` and
 * `parseUserInfo` both fill the same `user` through `parseUser`. `parseAddIntegral` and
 * `parseIntegral` then write to and read from that object.
 */
package com.zalrevia.ott.util.self;

import android.text.TextUtils;

import com.zalrevia.ott.entity.AD;
import com.zalrevia.ott.entity.AddIntegralEntity;
import com.zalrevia.ott.entity.CategoryEntity;
import com.zalrevia.ott.entity.CommodityEntity;
import com.zalrevia.ott.entity.CourseEntity;
import com.zalrevia.ott.entity.IntegralEntity;
import com.zalrevia.ott.entity.SubtitleEntity;
import com.zalrevia.ott.entity.UnitEntity;
import com.zalrevia.ott.entity.UpdataEntity;
import com.zalrevia.ott.entity.UserEntity;
import com.zalrevia.ott.util.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilJson {

	/**
	 * One shared object reused across parses: `parseUser` overwrites its fields in place,
	 * `parseAddIntegral` updates its integral, and `parseIntegral` compares leaderboard uids
	 * against its uid.
	 */
	public static UserEntity user = new UserEntity();
	/**
	 * Set only by `parseHome`; if "welcomeUrl" is missing, the error is logged and the previous
	 * value stays.
	 */
	public static String welcome_iconUrl = null;
	/**
	 * Null until `parseUpdate` runs. `parseUpdate` assigns a new entity before reading any key, so
	 * a failure partway still leaves a partly filled entity here.
	 */
	private static UpdataEntity update = null;
	/**
	 * `parseHome` replaces this with a new list even when "advertList" is missing, so after that
	 * call it is empty rather than null.
	 */
	public static ArrayList<AD> list_ad = null;

	public static UpdataEntity getUpdate() {
		return update;
	}

	/**
	 * After this, `getUpdate` returns null until the next `parseUpdate`.
	 */
	public static void cleantUpdate() {
		update = null;
	}

	/**
	 * Builds a three-level tree: unit, then one subtitle per "productEntityList" entry, then one
	 * course per "courseList" entry. All price keys are required here; only "description" falls
	 * back to "无". Each course gets its parent unit and its (product, course) position, e.g. the
	 * third course of the second product gets index 1 and position 2.
	 */
	public static UnitEntity parseSmallUnit(String json) throws Exception {
		JSONObject o = new JSONObject(json);

		UnitEntity ue = new UnitEntity();
		ue.setId(o.getString("id"));
		ue.setName(o.getString("name"));
		ue.setPrice(o.getString("price"));
		ue.setDiscount(o.getString("discountPrice"));
		ue.setmPrice(o.getString("monthPrice"));
		ue.setmDiscount(o.getString("discountMonthPrice"));
		ue.setqPrice(o.getString("quarterPrice"));
		ue.setqDiscount(o.getString("discountQuarterPrice"));
		try {
			ue.setRec_word(o.getString("description"));
		} catch (Exception e) {
			ue.setRec_word("无");
		}
		ue.setSubtitle(new ArrayList<SubtitleEntity>());
		ue.setIsOrder(o.getString("orderState"));

		JSONArray arr = o.getJSONArray("productEntityList");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o1 = arr.getJSONObject(i);

			SubtitleEntity se = new SubtitleEntity();
			// The subtitle is attached before its fields are read, but a missing key still aborts
			// the whole parse, so no half-built tree is returned.
			ue.getSubtitle().add(se);
			se.setId(o1.getString("id"));
			se.setCode(o1.getString("code"));
			se.setName(o1.getString("name"));
			se.setList(new ArrayList<CourseEntity>());

			JSONArray arr2 = o1.getJSONArray("courseList");
			for (int j = 0; j < arr2.length(); j++) {
				JSONObject o2 = arr2.getJSONObject(j);
				CourseEntity ce = new CourseEntity();
				se.getList().add(ce);
				ce.setId(o2.getString("id"));
				ce.setCode(o2.getString("code"));
				ce.setName(o2.getString("name"));
				ce.setIconUrl(o2.getString("iconUrl"));
				ce.setIsFree(o2.getString("isTry"));
				ce.setParent(ue);
				ce.setIndex(i);
				ce.setPosition(j);
				// The SD video URL is required; the LD one is optional and becomes null when
				// absent.
				ce.setVideoUrl(o2.getString("videoUrlSd"));
				try {
					ce.setVideoUrlLd(o2.getString("videoUrlLd"));
				} catch (Exception e) {
					ce.setVideoUrlLd(null);
				}
			}

		}
		return ue;
	}

	/**
	 * Every column in "columnList" is parsed, but `current_category` is overwritten on each pass.
	 * The result is therefore the category built from the last column, or null when "columnList"
	 * is empty.
	 */
	public static CategoryEntity parseCategory(String json) throws Exception {
		JSONObject o1 = new JSONObject(json);
		JSONArray arr = o1.getJSONArray("columnList");

		CategoryEntity current_category = null;
		for (int i = 0; i < arr.length(); i++) {
			CategoryEntity t = new CategoryEntity();

			JSONObject cate = arr.getJSONObject(i);
			t.setId(cate.getString("id"));
			t.setCode(cate.getString("code"));
			t.setName(cate.getString("name"));
			t.setNumber(cate.getString("number"));

			ArrayList<UnitEntity> list = new ArrayList<UnitEntity>();
			t.setUnitList(list);

			JSONArray arr2 = cate.getJSONArray("productEntityList");
			for (int j = 0; j < arr2.length(); j++) {
				JSONObject o = arr2.getJSONObject(j);

				UnitEntity u = new UnitEntity();
				u.setId(o.getString("id"));
				u.setCode(o.getString("code"));
				u.setIconUrl(o.getString("iconUrl"));
				u.setName(o.getString("name"));
				try {
					// The trim is inside the try, so a missing "recWord" gives "无" and a present
					// one is stored trimmed.
					u.setRec_word(o.getString("recWord").trim());
				} catch (Exception e) {
					u.setRec_word("无");
				}
				try {
					u.setIsOrder(o.getString("orderState"));
				} catch (Exception e) {
					u.setIsOrder("0");
				}

				// "-100" marks a missing price or discount.
				try {
					u.setPrice(o.getString("price"));
				} catch (Exception e) {
					u.setPrice("-100");
				}
				try {
					u.setDiscount(o.getString("discountPrice"));
				} catch (Exception e) {
					u.setDiscount("-100");
				}
				list.add(u);
			}
			current_category = t;
		}
		return current_category;
	}

	/**
	 * 我的
	 */

	public static CategoryEntity parseMy(String json) throws Exception {
		JSONObject o1 = new JSONObject(json);
		JSONArray arr = o1.getJSONArray("columnList");

		CategoryEntity current_category = null;
		for (int i = 0; i < arr.length(); i++) {
			CategoryEntity t = new CategoryEntity();

			JSONObject cate = arr.getJSONObject(i);

			// Same walk as `parseCategory`, but code and name are fixed values, not read from
			// JSON. The optional keys differ too ("rec_word" and "discount"), and "orderState" is
			// not read. As there, only the last column is returned.
			t.setCode("5");
			t.setName("我的");

			t.setNumber(cate.getString("number"));

			ArrayList<UnitEntity> list = new ArrayList<UnitEntity>();
			t.setUnitList(list);

			JSONArray arr2 = cate.getJSONArray("productEntityList");
			for (int j = 0; j < arr2.length(); j++) {
				JSONObject o = arr2.getJSONObject(j);

				UnitEntity u = new UnitEntity();
				u.setId(o.getString("id"));
				u.setCode(o.getString("code"));
				u.setIconUrl(o.getString("iconUrl"));
				u.setName(o.getString("name"));
				try {
					u.setRec_word(o.getString("rec_word").trim());
				} catch (Exception e) {
					u.setRec_word("无");
				}

				try {
					u.setPrice(o.getString("price"));
				} catch (Exception e) {
					u.setPrice("-100");
				}
				try {
					u.setDiscount(o.getString("discount"));
				} catch (Exception e) {
					u.setDiscount("-100");
				}
				list.add(u);
			}
			current_category = t;
		}
		return current_category;
	}

	/**
	 * 单个商品
	 */
	public static UnitEntity parseUnit(String json) throws Exception {
		// Parses one product with its course list grouped under "unitList". Here the subtitle name
		// comes from "unitName" and, unlike `parseSmallUnit`, the SD video URL is optional with a
		// fixed fallback.
		JSONObject o = new JSONObject(json);
		UnitEntity u = new UnitEntity();
		u.setId(o.getString("id"));
		u.setCode(o.getString("code"));
		u.setIconUrl(o.getString("iconUrl"));
		u.setName(o.getString("name"));
		try {
			u.setRec_word(o.getString("recWord").trim());
		} catch (Exception e) {
			u.setRec_word("无");
		}
		try {
			u.setIsOrder(o.getString("orderState"));
		} catch (Exception e) {
			u.setIsOrder("0");
		}
		try {
			u.setPrice(o.getString("price"));
		} catch (Exception e) {
			u.setPrice("-100");
		}
		try {
			u.setDiscount(o.getString("discountPrice"));
		} catch (Exception e) {
			u.setDiscount("-100");
		}

		u.setSubtitle(new ArrayList<SubtitleEntity>());
		JSONArray arrQ = o.getJSONArray("unitList");
		for (int q = 0; q < arrQ.length(); q++) {
			JSONObject jo = arrQ.getJSONObject(q);
			SubtitleEntity se = new SubtitleEntity();
			se.setId(jo.getString("id"));
			se.setCode(jo.getString("code"));
			se.setName(jo.getString("unitName"));
			se.setList(new ArrayList<CourseEntity>());
			u.getSubtitle().add(se);

			JSONArray arr = jo.getJSONArray("courseList");

			for (int i = 0; i < arr.length(); i++) {
				JSONObject o1 = arr.getJSONObject(i);
				CourseEntity c = new CourseEntity();
				// `q` is the group index and `i` the course's place within it, matching the
				// index/position pair used by `parseSmallUnit`.
				c.setIndex(q);
				c.setPosition(i);
				c.setParent(u);
				c.setId(o1.getString("id"));
				c.setCode(o1.getString("code"));
				c.setIconUrl(o1.getString("iconUrl"));
				c.setName(o1.getString("name"));
				try {
					c.setVideoUrl(o1.getString("videoUrlSd"));
				} catch (Exception e) {
					c.setVideoUrl("http://video.example:1500/video/hd/zaojiao/zhongshao/shenghuohaobangyang/hdzszs010802001.mp4");
				}
				try {
					c.setVideoUrlLd(o1.getString("videoUrlLd"));
				} catch (Exception e) {
					c.setVideoUrlLd(null);
				}
				try {
					// When `u.isFree()` reports true, every course becomes "1" whatever "isTry"
					// says. Otherwise "isTry" is used, or "0" when it is missing.
					c.setIsFree(o1.getString("isTry"));
					if (u.isFree())
						c.setIsFree("1");
				} catch (Exception e) {
					if (u.isFree())
						c.setIsFree("1");
					else
						c.setIsFree("0");
				}
				se.getList().add(c);
			}
		}

		return u;
	}

	public static void parseUserInfo(String json) throws Exception {
		// Fills the shared `user`; a missing "uid" or "userCode" throws to the caller.
		JSONObject o = new JSONObject(json);
		parseUser(o);
	}

	/**
	 * 首页
	 */
	public static void parseHome(String json) throws Exception {
		// Each section is parsed in its own try, so a missing welcome URL, user object or ad list
		// is only logged. The other sections are still read.
		JSONObject o = new JSONObject(json);

		try {
			welcome_iconUrl = o.getString("welcomeUrl");
		} catch (Exception e) {
			Logger.e("info-json-home-user", e);
		}

		try {
			// If "operatorUserEntity" is missing or lacks uid/userCode, the error is logged and
			// `user` keeps whatever the failed call had already set.
			JSONObject u = o.getJSONObject("operatorUserEntity");
			parseUser(u);
		} catch (Exception e) {
			Logger.e("info-json-home-user", e);
		}

		list_ad = new ArrayList<AD>();
		try {
			JSONArray ads = o.getJSONArray("advertList");
			// One try wraps the whole loop, so a bad ad entry stops the loop; ads added before it
			// stay in `list_ad`.
			for (int i = 0; i < ads.length(); i++) {
				JSONObject d = ads.getJSONObject(i);
				AD ad = new AD();
				ad.setIconUrl(d.getString("advUrl"));
				String s = d.getString("linkUrl");
				// `isEmpty` covers both null and "", and either one maps the ad to unit id "1".
				if (TextUtils.isEmpty(s))
					ad.setUnitId("1");
				else
					ad.setUnitId(s);

				try {
					ad.setDescription(d.getString("description"));
				} catch (Exception e) {
					ad.setDescription("随便看看");
				}

				list_ad.add(ad);
			}
		} catch (Exception e) {
			Logger.e("info-json-home", e);
		}

	}

	/**
	 * "uid" and "userCode" are required and set in that order, so a missing "userCode" leaves a
	 * new uid with the old code. Integral, phone and visitCount keep their previous values when
	 * absent. Achievement, flag and loginIntegral are reset to defaults instead.
	 */
	private static void parseUser(JSONObject o) throws JSONException {
		user.setUid(o.getString("uid"));
		user.setUserCode(o.getString("userCode"));

		try {
			user.setIntegral(o.getString("integral"));
		} catch (Exception e) {
		}

		try {
			user.setPhone(o.getString("phone"));
		} catch (Exception e) {
		}

		try {
			user.setAchievement(o.getString("achievement"));
		} catch (Exception e) {
			user.setAchievement("小鱼小虾");
		}

		try {
			user.setVisitCount(o.getInt("visitCount"));
		} catch (Exception e) {
		}

		try {
			user.setFlag(o.getString("flag"));
		} catch (Exception e) {
			user.setFlag("0");
		}

		try {
			user.setLoginIntegral(o.getInt("loginIntegral"));
		} catch (Exception e) {
			user.setLoginIntegral(0);
		}
	}

	/**
	 * 商城
	 */
	public static ArrayList<CommodityEntity> parseShop2(String response)
			throws Exception {

		// Flattens the packages of all columns into one list. Each package has type 1 and holds
		// its products, type 2, as children. A package whose "productEntityList" is empty is
		// dropped, because the `continue` comes before `list_comm.add`.
		ArrayList<CommodityEntity> list_comm = new ArrayList<CommodityEntity>();

		JSONObject o1 = new JSONObject(response);
		JSONArray arr = o1.getJSONArray("columnList");
		for (int i = 0; i < arr.length(); i++) {

			JSONObject temp_cate = arr.getJSONObject(i);
			JSONArray arr2 = temp_cate.getJSONArray("packageEntityList");
			for (int j = 0; j < arr2.length(); j++) {
				JSONObject temp_comm = arr2.getJSONObject(j);

				CommodityEntity u = new CommodityEntity();
				u.setId(temp_comm.getString("id"));
				u.setCode(temp_comm.getString("code"));
				u.setIconUrl(temp_comm.getString("iconUrl"));
				u.setName(temp_comm.getString("name"));
				u.setType(1);

				try {
					u.setDescribe(temp_comm.getString("description").trim());
				} catch (Exception e) {
					u.setDescribe("无");
				}
				try {
					u.setPrice(temp_comm.getString("price"));
				} catch (Exception e) {
					u.setPrice("-100");
				}
				try {
					u.setDiscount(temp_comm.getString("discountPrice"));
				} catch (Exception e) {
					u.setDiscount("-100");
				}

				JSONArray arr3 = temp_comm.getJSONArray("productEntityList");
				if (arr3.length() == 0)
					continue;

				list_comm.add(u);
				u.setList(new ArrayList<CommodityEntity>());
				for (int k = 0; k < arr3.length(); k++) {
					JSONObject temp3 = arr3.getJSONObject(k);
					CommodityEntity u2 = new CommodityEntity();
					u2.setId(temp3.getString("id"));
					u2.setCode(temp3.getString("code"));
					// Products take their icon from "logoUrl", while packages use "iconUrl".
					u2.setIconUrl(temp3.getString("logoUrl"));
					u2.setName(temp3.getString("name"));
					u2.setType(2);

					try {
						// A blank "recWord" after trimming, and a missing one, both become "无".
						u2.setDescribe(temp3.getString("recWord"));
						u2.setDescribe(u2.getDescribe().trim());
						if (TextUtils.isEmpty(u2.getDescribe()))
							u2.setDescribe("无");
					} catch (Exception e) {
						u2.setDescribe("无");
					}
					try {
						u2.setPrice(temp3.getString("price"));
					} catch (Exception e) {
						u2.setPrice("-100");
					}
					try {
						u2.setDiscount(temp3.getString("discountPrice"));
					} catch (Exception e) {
						u2.setDiscount("-100");
					}
					u.getList().add(u2);
				}
			}
		}

		return list_comm;
	}

	/**
	 * 更新
	 */
	public static void parseUpdate(String response) throws Exception {
		// The "file" key is stored as the MD5 and becomes null when absent; every other key here
		// is required.
		JSONObject o = new JSONObject(response);
		update = new UpdataEntity();
		update.setVersion(o.getString("versionNumber"));
		update.setDescribe(o.getString("description"));
		update.setType(o.getString("type"));
		update.setApkUrl(o.getString("path"));

		try {
			update.setFileMd5(o.getString("file"));
		} catch (Exception e) {
			update.setFileMd5(null);
		}

	}

	/**
	 * 更新积分
	 */
	public static AddIntegralEntity parseAddIntegral(String response)
			throws Exception {
		// "userId", "integralChange", "way", "integralTotal" and "code" are required. "createDate"
		// and "integralBefore" are left unset when missing.
		JSONObject o = new JSONObject(response);
		AddIntegralEntity ail = new AddIntegralEntity();
		ail.setUid(o.getString("userId"));
		ail.setIntegralChange(o.getInt("integralChange"));

		try {
			ail.setCreateDate(o.getString("createDate"));
		} catch (Exception e) {
		}

		ail.setShowStr(o.getString("way"));
		ail.setIntegralTotal(o.getInt("integralTotal"));
		ail.setCode(o.getString("code"));

		try {
			ail.setIntegralBefore(o.getInt("integralBefore"));
		} catch (Exception e) {
		}

		// Reached only if every required key parsed. It copies the new total into the shared user
		// as text, e.g. 120 becomes "120".
		user.setIntegral(String.valueOf(ail.getIntegralTotal()));

		return ail;
	}

	/**
	 * 查询我的观看记录
	 */
	public static ArrayList<CourseEntity> parseWatchRecord(String json)
			throws Exception {
		// Expects a top-level JSON array of watch records, not an object.
		ArrayList<CourseEntity> list_watch_record = new ArrayList<CourseEntity>();
		JSONArray arr = new JSONArray(json);
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			CourseEntity c = new CourseEntity();
			c.setId(o.getString("id"));
			// The three keys share one try. If any of them is missing, the name is set to the
			// marker "1", whatever was already set stays, and the record is skipped below. For
			// example, a record without "playTime" is dropped.
			try {
				c.setName(o.getString("courseName"));
				c.setWatchTime(o.getString("playTime"));
				c.setVideoUrl(o.getString("videoUrlSd"));
			} catch (Exception e) {
				c.setName("1");
			}
			try {
				c.setVideoUrlLd(o.getString("videoUrlLd"));
			} catch (Exception e) {
				c.setVideoUrlLd(null);
			}

			try {
				// A missing "code" falls back to the record's id.
				c.setCode(o.getString("code"));
			} catch (Exception e) {
				c.setCode(c.getId());
			}
			// This drops the records marked above, and also any record whose "courseName" is
			// literally "1".
			if ("1".equals(c.getName()))
				continue;
			list_watch_record.add(c);
		}
		return list_watch_record;
	}

	/**
	 * 积分榜
	 */
	public static ArrayList<IntegralEntity> parseIntegral(String json)
			throws Exception {
		// Expects a top-level JSON array of leaderboard rows.
		ArrayList<IntegralEntity> list_integral = new ArrayList<IntegralEntity>();
		JSONArray arr = new JSONArray(json);
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			IntegralEntity c = new IntegralEntity();
			c.setUid(o.getString("uid"));
			try {
				c.setPhone(o.getString("phone"));
			} catch (Exception e) {
			}
			try {
				c.setMac(o.getString("userCode"));
			} catch (Exception e) {
			}
			c.setIntegral(o.getString("integral"));

			// Only the first row is checked against the uid last stored by `parseUser`. If it
			// matches, its "visitCount" is saved as the user's ranking and the row is left out of
			// the list. For example, rows [me, a, b] yield [a, b], while [a, me, b] yield all
			// three.
			if (i == 0 && user.getUid().equals(c.getUid())) {
				try {
					user.setIntegralRanking(o.getInt("visitCount"));
				} catch (Exception e) {
				}
			} else
				list_integral.add(c);
		}
		return list_integral;
	}
}
