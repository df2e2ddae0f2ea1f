// Backend stand-in (a small replacement for the app's real server, which can't be had here): a salesman's store onboarding.
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adding a store (or settling a waiting one), its packages, the steps that complete it
 * (agreement signature, documents and photos), package upgrades, the payment onboarding (进件)
 * with its banks, branches and saved cards and the province/city/area tree (which the
 * priority-merchant pickers read too), and the photo upload every form uses (the ad and the red
 * packet forms too). The form's promotion fee is RedPacketApi's region rates, its categories
 * MerchantApi's store types.
 *
 * Tables: merchants, storeTypes, meals (packages: feeId, feeName, market 0 regular / 1 device,
 * whetherIphone 1 instalments, signFlag 1 = no signature needed, agentLinkUrl, ...), payCodes
 * (payCode, merchantId 0 = free), corpAddresses (phone, name, tel, address, addressId), areaTree
 * (rid, name, parentRid, level), banks, bankBranches, corpBanks, entries, uploads (PageApi's);
 * regions.marketFlag switches device packages on.
 */
public final class StoreApi {
	private StoreApi() {
	}

	public static void register() {
		Backend.on("/app/Vupload/uploadImg", StoreApi::upload);
		Backend.on("/app/storeregister/searchAddrHint", StoreApi::addressHints);
		Backend.on("/app/marketSaleman/mealSwitch", StoreApi::mealSwitch);
		Backend.on("/app/Salesman/selectCorpDetailByAccount", StoreApi::ownerByAccount);
		Backend.on("/app/Salesman/checkStorePayCode", StoreApi::checkPayCode);
		Backend.on("/app/Salesman/addSaleCorp", StoreApi::addStore);
		Backend.on("/app/Salesman/updateSaleCorp", StoreApi::settleStore);
		Backend.on("/app/enter/findEnterFees", StoreApi::regularMeals);
		Backend.on("/app/marketSaleman/selectStoreMeals", StoreApi::deviceMeals);
		Backend.on("/app/enter/upgradedEnterFees", StoreApi::upgradeMeals);
		Backend.on("/app/marketSaleman/selectCorpAddress", StoreApi::corpAddresses);
		Backend.on("/app/salemanAddStore/salemanPerfectStoreInfo", StoreApi::storeFlags);
		Backend.on("/app/salemanAddStore/step2", StoreApi::step2);
		Backend.on("/app/salemanAddStore/step3", StoreApi::step3);
		Backend.on("/app/enter/judgeUpgradedEnterFees", StoreApi::upgradeState);
		Backend.on("/app/marketSaleman/selectMealInfoByMealId", StoreApi::mealInfo);
		Backend.on("/app/enter/selectFeeInfoByFeeId", StoreApi::mealInfo);
		Backend.on("/app/enter/upgradeStoreSign", StoreApi::upgradeSign);
		Backend.on("/app/enter/ensureUpgradedEnterFeess", StoreApi::upgrade);
		Backend.on("/app/marketSaleman/upgradeStoreMeal", StoreApi::upgrade);
		Backend.on("/app/region/selectAllRegion", StoreApi::areaTree);
		Backend.on("/app/entry/searchbanknameandid", StoreApi::banks);
		Backend.on("/app/entry/searchbankbranchlist", StoreApi::branches);
		Backend.on("/app/entry/searchcorpbanklistbyphoneandstoreid", StoreApi::savedCards);
		Backend.on("/app/entry/completeStoreEntryCollectImg", StoreApi::entry);
	}

	// ------------------------------------------------------------------ upload

	/** POST uploadImg {type, img (Base64, line breaks allowed)}: keeps the picture, returns its addresses. */
	static JSONObject upload(Request req) throws Exception {
		byte[] bytes;
		try {
			bytes = java.util.Base64.getMimeDecoder().decode(req.strOr("", "img"));
		} catch (IllegalArgumentException e) {
			return Backend.fail(0, "图片格式错误");
		}
		if (bytes.length == 0) {
			return Backend.fail(0, "图片上传失败，请重新选择图片");
		}
		JSONObject u = PageApi.keep(req.integer(0, "type"), bytes);
		return Backend.ok("上传成功", Backend.pick(u, "imgPath", "smallImgPath"));
	}

	// ------------------------------------------------------------------ the add form

	/** POST mealSwitch {agRegionId}: whether the region sells device packages (1) or not (0). */
	static JSONObject mealSwitch(Request req) throws Exception {
		JSONObject r = Backend.row("regions", "agRegionId", req.value("agRegionId"));
		if (r == null) {
			return Backend.fail(0, "区域不存在");
		}
		return Backend.ok("查询成功", r.optInt("marketFlag", 0));
	}

	/** GET selectCorpDetailByAccount?cpAccount= : the owner of stores already under that phone. */
	static JSONObject ownerByAccount(Request req) throws Exception {
		JSONObject m = Backend.row("merchants", "cpAccount", req.strOr("", "cpAccount").trim());
		if (m == null) {
			return Backend.fail(0, "新商户账号");
		}
		return Backend.ok("查询成功", Backend.obj("cpName", m.optString("cpName", ""), "cardno", m.optString("cardNo", "")));
	}

	/** GET checkStorePayCode?payCode= : result 1 when the code exists and is still free. */
	static JSONObject checkPayCode(Request req) throws Exception {
		JSONObject c = Backend.row("payCodes", "payCode", req.strOr("", "payCode"));
		if (c == null) {
			return Backend.fail(0, "该二维码不存在");
		}
		if (c.optInt("merchantId", 0) != 0) {
			return Backend.fail(0, "该二维码已被其他商户绑定");
		}
		return Backend.ok("该二维码可以使用", null);
	}

	private static final String[] PHOTOS = {"cardFace", "cardNoface", "authPic", "storePic", "storeSmallPic",
			"cpLicense", "storeImg1", "storeImg2", "storeImg3", "storeImg4", "storeImg5", "storeSmallImg1",
			"storeSmallImg2", "storeSmallImg3", "storeSmallImg4", "storeSmallImg5", "signContractImg"};

	/** The add form's checks; null when the request may be saved. */
	private static String checkStore(Request req) {
		String phone = req.strOr("", "cpAccount").trim();
		if (req.strOr("", "storeName").trim().isEmpty()) {
			return "请填写店名";
		}
		if (!phone.matches("1\\d{10}")) {
			return "请正确填写商户电话";
		}
		if (!Backend.checkCode(req, phone, req.str("code"), 7)) {
			return "验证码错误或已失效";
		}
		JSONObject meal = Backend.row("meals", "feeId", req.value("feeId"));
		if (meal == null) {
			return "请选择套餐";
		}
		if (meal.optInt("market", 0) == 1 && req.strOr("", "receiveAddress").trim().isEmpty()) {
			return "请填写收货地址";
		}
		if (Backend.row("storeTypes", "mainId", req.value("storeType")) == null) {
			return "请选择分类";
		}
		String payCode = req.strOr("", "payCodeIndex");
		if (!payCode.isEmpty()) {
			JSONObject c = Backend.row("payCodes", "payCode", payCode);
			if (c == null || c.optInt("merchantId", 0) != 0) {
				return "该二维码不可用";
			}
		}
		return null;
	}

	/** Copies the form into a merchant row: it goes under audit with the salesman who sent it. */
	private static void fill(JSONObject m, Request req) throws Exception {
		m.put("merchantName", req.str("storeName").trim());
		m.put("cpAccount", req.str("cpAccount").trim());
		m.put("cpName", req.strOr("", "cpName"));
		m.put("cardNo", req.strOr("", "cardNo"));
		m.put("cpPass", req.strOr("", "pass"));
		m.put("agRegionId", req.integer(0, "agRegionId"));
		m.put("salemanId", req.integer(0, "agSaleId"));
		m.put("address", req.strOr("", "provinceName") + req.strOr("", "cityName") + req.strOr("", "regionName"));
		m.put("provinceId", req.strOr("", "provinceId"));
		m.put("cityId", req.strOr("", "cityId"));
		m.put("regionId", req.strOr("", "regionId"));
		m.put("street", "");
		m.put("details", req.strOr("", "details"));
		m.put("storeSort", req.integer(0, "storeType"));
		m.put("storeSortSmall", req.integer(0, "storeTypeSmall"));
		m.put("salesCharge", Backend.round2(req.number(0, "salesCharge") / 10));
		m.put("feeId", req.integer(0, "feeId"));
		m.put("openTime", req.strOr("", "openTime"));
		m.put("carPlace", req.integer(2, "carPlace"));
		m.put("storeTel", req.strOr("", "storeTel"));
		if (req.has("perCapita")) {
			m.put("per", req.number(0, "perCapita"));
		}
		m.put("iphoneFlag", req.integer(0, "iphoneFlag"));
		m.put("totalMoney", req.strOr("0", "totalMoney"));
		m.put("periods", req.strOr("0", "periods"));
		if (req.has("addressId")) {
			m.put("addressId", req.str("addressId"));
			m.put("receiveAddress", req.strOr("", "receiveAddress"));
		}
		for (String p : PHOTOS) {
			if (req.has(p)) {
				m.put(p, req.str(p));
			}
		}
		m.put("imgUrl", m.optString("storeSmallPic", ""));
		m.put("sheerFlag", m.has("cardFace") && m.has("cardNoface") && m.has("cpLicense") && m.has("storePic") ? 1 : 0);
		m.put("signatureFlag", 0);
		m.put("entryFlag", 0);
		m.put("settledState", 2);
		m.put("createTime", Backend.now());
		String payCode = req.strOr("", "payCodeIndex");
		if (!payCode.isEmpty()) {
			Backend.row("payCodes", "payCode", payCode).put("merchantId", m.optInt("merchantId"));
		}
	}

	/** POST addSaleCorp: a new store, under audit. */
	static JSONObject addStore(Request req) throws Exception {
		String bad = checkStore(req);
		if (bad != null) {
			return Backend.fail(0, bad);
		}
		JSONObject m = new JSONObject();
		m.put("merchantId", Backend.nextId("merchants", "merchantId"));
		fill(m, req);
		Backend.insert("merchants", m);
		return Backend.ok("商户创建成功，等待审核", null);
	}

	/** POST updateSaleCorp {storeId, ...}: a waiting store is claimed and completed by the salesman. */
	static JSONObject settleStore(Request req) throws Exception {
		JSONObject m = MerchantApi.merchant(req.value("storeId"));
		if (m == null || m.optInt("settledState") != 5) {
			return Backend.fail(0, "该商户不是待入驻商户");
		}
		String bad = checkStore(req);
		if (bad != null) {
			return Backend.fail(0, bad);
		}
		fill(m, req);
		return Backend.ok("商户入驻成功，等待审核", null);
	}

	// ------------------------------------------------------------------ packages

	static JSONObject mealRow(JSONObject meal) throws Exception {
		JSONObject o = Backend.copy(meal);
		for (String k : new String[] {"feeDetails", "mealSysDetails"}) {
			if (!o.has(k)) {
				o.put(k, new JSONArray());
			}
		}
		o.put("feeDetail", meal.optString("feeDetail", ""));
		o.put("imgUrl", meal.optString("imgUrl", ""));
		o.put("payMoney", meal.optDouble("payMoney", 0));
		o.put("whetherIphone", meal.optInt("whetherIphone", 0));
		o.put("agentLinkUrl", meal.optString("agentLinkUrl", ""));
		o.put("rechargeMoney", meal.optDouble("rechargeMoney", 0));
		return o;
	}

	private static JSONObject meals(Request req, int market, int exceptFeeId) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject meal : Backend.table("meals")) {
			int region = meal.optInt("agRegionId", 0);
			if (meal.optInt("market", 0) == market && meal.optInt("feeId") != exceptFeeId
					&& (region == 0 || Backend.same(region, req.value("agRegionId")))) {
				out.put(mealRow(meal));
			}
		}
		return Backend.ok("查询成功", out);
	}

	/** POST findEnterFees {agRegionId}: the regular packages. */
	static JSONObject regularMeals(Request req) throws Exception {
		return meals(req, 0, -1);
	}

	/** POST selectStoreMeals {agRegionId, roleFlag, salemanId}: the device packages, where the region sells them. */
	static JSONObject deviceMeals(Request req) throws Exception {
		JSONObject r = Backend.row("regions", "agRegionId", req.value("agRegionId"));
		if (r == null || r.optInt("marketFlag", 0) != 1) {
			return Backend.fail(0, "该区域暂无设备套餐");
		}
		return meals(req, 1, -1);
	}

	/** POST upgradedEnterFees {agRegionId, feeId, storeId}: the regular packages other than the store's. */
	static JSONObject upgradeMeals(Request req) throws Exception {
		return meals(req, 0, req.integer(0, "feeId"));
	}

	/** GET selectCorpAddress?phone= : the shipping addresses kept for that store account. */
	static JSONObject corpAddresses(Request req) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject a : Backend.rows("corpAddresses", "phone", req.strOr("", "phone"))) {
			out.put(Backend.pick(a, "name", "tel", "address", "addressId"));
		}
		return Backend.ok("查询成功", out);
	}

	// ------------------------------------------------------------------ completing a store

	/** POST salemanPerfectStoreInfo {storeId}: how far the store's information is complete. */
	static JSONObject storeFlags(Request req) throws Exception {
		JSONObject m = MerchantApi.merchant(req.value("storeId"));
		if (m == null) {
			return Backend.fail(0, "商户不存在");
		}
		JSONObject meal = Backend.row("meals", "feeId", m.optInt("feeId", 0));
		if (meal == null) {
			meal = new JSONObject();
		}
		JSONObject d = new JSONObject();
		d.put("storeId", m.optInt("merchantId"));
		d.put("cpId", m.optInt("merchantId"));
		d.put("feeId", m.optInt("feeId", 0));
		d.put("sheerFlag", m.optInt("sheerFlag", 0));
		d.put("signatureFlag", m.optInt("signatureFlag", 0));
		d.put("signFlag", meal.optInt("signFlag", 0));
		d.put("enterOrDeviceFlag", meal.optInt("market", 0));
		d.put("agentLinkUrl", meal.optString("agentLinkUrl", ""));
		d.put("cpAccount", m.optString("cpAccount", ""));
		d.put("cpName", m.optString("cpName", ""));
		d.put("entryFlag", m.optInt("entryFlag", 0));
		d.put("entryReturnMsg", m.optString("entryReturnMsg", ""));
		return Backend.ok("查询成功", d);
	}

	/** POST step2 {feeId, storeId, signImg}: the package agreement is signed (no image when the package needs none). */
	static JSONObject step2(Request req) throws Exception {
		JSONObject m = MerchantApi.merchant(req.value("storeId"));
		JSONObject meal = Backend.row("meals", "feeId", req.value("feeId"));
		if (m == null || meal == null) {
			return Backend.fail(0, "商户或套餐不存在");
		}
		String sign = req.strOr("", "signImg");
		if (sign.isEmpty() && meal.optInt("signFlag", 0) == 0) {
			return Backend.fail(0, "请先签名");
		}
		m.put("signImg", sign);
		m.put("signatureFlag", 1);
		return Backend.ok("协议签署成功", null);
	}

	/** POST step3 {cpId, storeId, openTime, carPlace, storeTel, perCapita, photos...}: documents and photos. */
	static JSONObject step3(Request req) throws Exception {
		JSONObject m = MerchantApi.merchant(req.value("storeId"));
		if (m == null) {
			return Backend.fail(0, "商户不存在");
		}
		for (String p : new String[] {"cardFace", "cardNoface", "cpLicense", "storePic", "signContractImg"}) {
			if (req.strOr("", p).isEmpty()) {
				return Backend.fail(0, "请上传完整的证件和店面照片");
			}
		}
		for (String p : PHOTOS) {
			if (req.has(p)) {
				m.put(p, req.str(p));
			}
		}
		m.put("imgUrl", m.optString("storeSmallPic", ""));
		m.put("openTime", req.strOr(m.optString("openTime", ""), "openTime"));
		m.put("carPlace", req.integer(0, "carPlace"));
		m.put("storeTel", req.strOr("", "storeTel"));
		if (req.has("perCapita")) {
			m.put("per", req.number(0, "perCapita"));
		}
		m.put("sheerFlag", 1);
		return Backend.ok("商铺信息已完善", null);
	}

	// ------------------------------------------------------------------ package upgrade

	/** POST judgeUpgradedEnterFees {storeId}: updatingState 1 while an upgrade waits to be paid. */
	static JSONObject upgradeState(Request req) throws Exception {
		JSONObject m = MerchantApi.merchant(req.value("storeId"));
		if (m == null) {
			return Backend.fail(0, "商户不存在");
		}
		JSONObject d = new JSONObject();
		int next = m.optInt("upgradeFeeId", 0);
		d.put("updatingState", next == 0 ? 0 : 1);
		if (next != 0) {
			d.put("feeId", next);
			d.put("feeName", Backend.row("meals", "feeId", next).optString("feeName"));
		}
		return Backend.ok("查询成功", d);
	}

	/** POST selectMealInfoByMealId {mealId} or selectFeeInfoByFeeId {feeId}: the package's detail lines. */
	static JSONObject mealInfo(Request req) throws Exception {
		JSONObject meal = Backend.row("meals", "feeId", req.value("feeId", "mealId"));
		if (meal == null) {
			return Backend.fail(0, "套餐不存在");
		}
		JSONObject row = mealRow(meal);
		return Backend.ok("查询成功", Backend.obj("feeDetails", row.get("feeDetails"), "mealSysDetails", row.get("mealSysDetails")));
	}

	/** POST upgradeStoreSign {storeId, feeId, signImg, agRegionId}: the upgrade agreement is signed. */
	static JSONObject upgradeSign(Request req) throws Exception {
		JSONObject m = MerchantApi.merchant(req.value("storeId"));
		if (m == null || Backend.row("meals", "feeId", req.value("feeId")) == null) {
			return Backend.fail(0, "商户或套餐不存在");
		}
		if (req.strOr("", "signImg").isEmpty()) {
			return Backend.fail(0, "请先签名");
		}
		m.put("upgradeSignImg", req.str("signImg"));
		return Backend.ok("签名成功", null);
	}

	/**
	 * POST ensureUpgradedEnterFeess {storeId, feeId, payMoney, iphoneFlag, totalMoney, periods} or
	 * upgradeStoreMeal {storeId, mealId, receiveName, receivePhone, receiveAddress, addressId,
	 * salemanId}: the store's package is upgraded; payment is a billing matter, so it waits unpaid.
	 */
	static JSONObject upgrade(Request req) throws Exception {
		JSONObject m = MerchantApi.merchant(req.value("storeId"));
		JSONObject meal = Backend.row("meals", "feeId", req.value("feeId", "mealId"));
		if (m == null || meal == null) {
			return Backend.fail(0, "商户或套餐不存在");
		}
		if (req.has("payMoney") && Math.abs(req.number(-1, "payMoney") - meal.optDouble("payMoney", 0)) > 0.001) {
			return Backend.fail(0, "套餐金额不符");
		}
		if (meal.optInt("market", 0) == 1 && req.strOr("", "receiveAddress").trim().isEmpty()) {
			return Backend.fail(0, "请填写收货地址");
		}
		m.put("upgradeFeeId", meal.optInt("feeId"));
		m.put("skipState", 1);
		m.put("payState", 0);
		if (meal.optInt("market", 0) == 1) {
			m.put("mealId", String.valueOf(meal.optInt("feeId")));
			m.put("receiveAddress", req.str("receiveAddress"));
		} else {
			m.put("iphoneFlag", req.integer(0, "iphoneFlag"));
			m.put("totalMoney", req.strOr("0", "totalMoney"));
			m.put("periods", req.strOr("0", "periods"));
		}
		return Backend.ok("套餐升级已提交，等待商户付款", null);
	}

	// ------------------------------------------------------------------ payment onboarding

	/** GET selectAllRegion: {province:[{rid,name}], city:{provRid:[..]}, area:{cityRid:[..]}}. */
	static JSONObject areaTree(Request req) throws Exception {
		JSONArray province = new JSONArray();
		JSONObject city = new JSONObject();
		JSONObject area = new JSONObject();
		for (JSONObject r : Backend.table("areaTree")) {
			JSONObject o = Backend.pick(r, "rid", "name");
			int level = r.optInt("level");
			if (level == 1) {
				province.put(o);
			}
			JSONObject into = level == 2 ? city : level == 3 ? area : null;
			if (into != null) {
				String parent = r.optString("parentRid");
				if (!into.has(parent)) {
					into.put(parent, new JSONArray());
				}
				into.getJSONArray(parent).put(o);
			}
			if (level == 1 && !city.has(r.optString("rid"))) {
				city.put(r.optString("rid"), new JSONArray());
			}
			if (level == 2 && !area.has(r.optString("rid"))) {
				area.put(r.optString("rid"), new JSONArray());
			}
		}
		return Backend.ok("查询成功", Backend.obj("province", province, "city", city, "area", area));
	}

	private static List<JSONObject> named(List<JSONObject> rows, String field, String key) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : rows) {
			if (r.optString(field).contains(key == null ? "" : key.trim())) {
				out.add(r);
			}
		}
		return out;
	}

	/** POST searchbanknameandid {key, pageIndex, pageSize}. */
	static JSONObject banks(Request req) throws Exception {
		return Backend.ok("查询成功", req.page(named(Backend.table("banks"), "bankName", req.str("key"))));
	}

	/** POST searchbankbranchlist {provinceId, cityId, bankId, key, pageIndex, pageSize}. */
	static JSONObject branches(Request req) throws Exception {
		List<JSONObject> rows = Backend.rows("bankBranches", "bankId", req.value("bankId"), "cityId", req.value("cityId"));
		JSONArray out = new JSONArray();
		for (JSONObject b : Backend.page(named(rows, "branchName", req.str("key")), req.pageIndex(), req.pageSize())) {
			out.put(Backend.pick(b, "bankBranchId", "branchName"));
		}
		return Backend.ok("查询成功", out);
	}

	/** POST searchcorpbanklistbyphoneandstoreid {phone, storeId}: the cards saved for the store's account. */
	static JSONObject savedCards(Request req) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject c : Backend.rows("corpBanks", "phone", req.strOr("", "phone"))) {
			JSONObject o = Backend.pick(c, "bankNumber", "bankName", "enterFlag", "bankUserPhone", "bankId");
			// an absent picture reads as the text "null", as a JSON null does in the app
			for (String f : new String[] {"bankLogo", "bankImg"}) {
				o.put(f, c.has(f) ? RedPacketApi.picture(c.optString(f)) : "null");
			}
			out.put(o);
		}
		return Backend.ok("查询成功", out);
	}

	/** POST completeStoreEntryCollectImg: the store's payment account request; the store is then 进件中 (entryFlag 2). */
	static JSONObject entry(Request req) throws Exception {
		JSONObject m = MerchantApi.merchant(req.value("storeId"));
		if (m == null) {
			return Backend.fail(0, "商户不存在");
		}
		if (m.optInt("sheerFlag", 0) == 0) {
			return Backend.fail(0, "信息不完善不能进件");
		}
		int flag = m.optInt("entryFlag", 0);
		if (flag == 1 || flag == 2 || flag == 4) {
			return Backend.fail(0, "该商铺已提交进件");
		}
		String number = req.strOr("", "bankNumber").replace(" ", "");
		if (req.strOr("", "userName").trim().isEmpty() || number.length() < 16 || req.strOr("", "bankImg").isEmpty()) {
			return Backend.fail(0, "进件资料不完整");
		}
		JSONObject e = Backend.copy(req.body);
		e.put("entryId", Backend.nextId("entries", "entryId"));
		e.put("createTime", Backend.now());
		Backend.insert("entries", e);
		if (Backend.row("corpBanks", "phone", m.optString("cpAccount"), "bankNumber", number) == null) {
			Backend.insert("corpBanks", Backend.obj("bankId", Backend.nextId("corpBanks", "bankId"), "phone",
					m.optString("cpAccount"), "merchantId", m.optInt("merchantId"), "bankNumber", number, "bankName",
					req.strOr("", "bankName"), "enterFlag", 2, "bankUserPhone", req.strOr("", "userPhone"), "bankImg",
					req.strOr("", "bankImg")));
		}
		m.put("entryFlag", 2);
		m.put("entryReturnMsg", "");
		return Backend.ok("进件资料已提交", null);
	}

	/** The places of the city whose district or name holds the query, as a map search suggests them. */
	static JSONObject addressHints(Request req) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject p : Backend.rows("places", "city", req.str("region"))) {
			if ((p.getString("area") + p.getString("name")).contains(req.str("query"))) {
				data.put(Backend.obj("name", p.getString("name"), "location", Backend.obj("lat", p.get("lat"), "lng", p.get("lng"))));
			}
		}
		return Backend.ok("查询成功", data);
	}
}
