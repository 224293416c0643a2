/*
 * Turns mall JSON into bean objects: banners, home-page product groups, categories, product lists,
 * price select options, product detail, exchange records and order detail. Every method is static
 * and builds new beans field by field with optString and optInt, so a missing key yields an empty
 * string or 0 rather than an exception. Nested arrays such as product, album, property and gids
 * are walked in inner loops, which are skipped when the array is missing or empty.
 */
package com.renrorio.tqw.ui.mall.parser;

import com.renrorio.tqw.ui.mall.bean.Advertisement;
import com.renrorio.tqw.ui.mall.bean.Category;
import com.renrorio.tqw.ui.mall.bean.ExchangeProduct;
import com.renrorio.tqw.ui.mall.bean.Goods;
import com.renrorio.tqw.ui.mall.bean.OrderDetail;
import com.renrorio.tqw.ui.mall.bean.OrderDetailProduct;
import com.renrorio.tqw.ui.mall.bean.Product;
import com.renrorio.tqw.ui.mall.bean.ProductDetail;
import com.renrorio.tqw.ui.mall.bean.ProductLevel1;
import com.renrorio.tqw.ui.mall.bean.ProductLevel2;
import com.renrorio.tqw.ui.mall.bean.Property;
import com.renrorio.tqw.ui.mall.bean.SelectPrice;
import com.renrorio.tqw.ui.mall.bean.SimpleProperty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallParser {

	/**
	 * Maps each banner object to an Advertisement, copying id, name, pic, type1 and product_id; an
	 * empty array gives an empty list.
	 */
	public static List<Advertisement> parseMallIndexBanner(JSONArray JsonArray) {
		List<Advertisement> list = new ArrayList<Advertisement>();
		for (int i = 0; i < JsonArray.length(); i++) {
			Advertisement ad = new Advertisement();
			JSONObject json = JsonArray.optJSONObject(i);
			ad.setAdvertisement_id(json.optString("advertisement_id"));
			ad.setName(json.optString("name"));
			ad.setPic(json.optString("pic"));
			ad.setType1(json.optString("type1"));
			ad.setProductId(json.optString("product_id"));
			list.add(ad);
		}
		return list;
	}

	/**
	 * Builds two levels: each group's title goes into ProductLevel1's name, and its product array
	 * becomes ProductLevel2 entries with the same seven fields parseProductList reads.
	 */
	public static List<ProductLevel1> parseIndexProduct(JSONArray JsonArray) {
		List<ProductLevel1> list = new ArrayList<ProductLevel1>();
		for (int i = 0; i < JsonArray.length(); i++) {
			JSONObject json = JsonArray.optJSONObject(i);
			ProductLevel1 pro = new ProductLevel1();
			pro.setId(json.optString("id"));
			pro.setName(json.optString("title"));
			JSONArray array = json.optJSONArray("product");
			List<ProductLevel2> list2 = new ArrayList<ProductLevel2>();
			// A group with no product array, or an empty one, still gets a new empty list rather
			// than null, so callers can read its size without a null check.
			if (array != null && array.length() != 0) {
				for (int j = 0; j < array.length(); j++) {
					JSONObject obj = array.optJSONObject(j);
					ProductLevel2 pro2 = new ProductLevel2();
					// count and sale are read as ints, so a missing or non-numeric value becomes
					// 0.
					pro2.setCount(obj.optInt("count"));
					pro2.setHeadpic(obj.optString("headpic"));
					pro2.setName(obj.optString("name"));
					pro2.setPricex(obj.optString("pricex"));
					pro2.setProduct_id(obj.optString("product_id"));
					pro2.setSale(obj.optInt("sale"));
					pro2.setPricey(obj.optString("pricey"));
					list2.add(pro2);
				}
			}
			pro.setProduct(list2);
			list.add(pro);
		}
		return list;
	}

	/**
	 * Each category keeps only name, category_id and pic.
	 */
	public static List<Category> parseMallIndexClass(JSONArray JsonArray) {
		List<Category> list = new ArrayList<Category>();
		for (int i = 0; i < JsonArray.length(); i++) {
			Category info = new Category();
			JSONObject json = JsonArray.optJSONObject(i);
			info.setName(json.optString("name"));
			info.setCategory_id(json.optString("category_id"));
			info.setPic(json.optString("pic"));
			list.add(info);
		}
		return list;
	}

	/**
	 * Reads a flat array of products with the same fields as the inner loop of parseIndexProduct.
	 */
	public static List<ProductLevel2> parseProductList(JSONArray JsonArray) {
		List<ProductLevel2> list = new ArrayList<ProductLevel2>();
		for (int i = 0; i < JsonArray.length(); i++) {
			ProductLevel2 info = new ProductLevel2();
			JSONObject json = JsonArray.optJSONObject(i);
			info.setCount(json.optInt("count"));
			info.setHeadpic(json.optString("headpic"));
			info.setName(json.optString("name"));
			info.setPricex(json.optString("pricex"));
			info.setPricey(json.optString("pricey"));
			info.setProduct_id(json.optString("product_id"));
			info.setSale(json.optInt("sale"));
			list.add(info);
		}
		return list;
	}

	/**
	 * Each price option keeps only its id and value strings.
	 */
	public static List<SelectPrice> parseSelect(JSONArray JsonArray) {
		List<SelectPrice> list = new ArrayList<SelectPrice>();
		for(int i = 0;i < JsonArray.length(); i++) {
			SelectPrice info = new SelectPrice();
			JSONObject json = JsonArray.optJSONObject(i);
			info.setId(json.optString("id"));
			info.setValue(json.optString("value"));
			list.add(info);
		}
		return list;
	}

	/**
	 * Copies the scalar detail fields, then fills the album and property lists; both lists are
	 * always set, empty when the JSON array is missing or empty.
	 */
	public static ProductDetail parseDetail(JSONObject json) {
		ProductDetail pro = new ProductDetail();
		pro.setDetail(json.optString("detail"));
		pro.setName(json.optString("name"));
		pro.setPricex(json.optString("pricex"));
		pro.setPricey(json.optString("pricey"));
		pro.setProduct_id(json.optString("product_id"));
		pro.setTake_address(json.optString("take_address"));
		pro.setTake_time(json.optString("take_time"));
		pro.setTeletext(json.optString("teletext"));
		pro.setCount(json.optInt("count"));
		JSONArray array = json.optJSONArray("album");
		List<Advertisement> list = new ArrayList<Advertisement>();
		if(array != null && array.length() > 0) {
			for(int i = 0;i < array.length();i++) {
				Advertisement ab = new Advertisement();
				// album holds plain strings, each wrapped in an Advertisement that carries only
				// pic.
				ab.setPic(array.optString(i));
				list.add(ab);
			}
		}
		pro.setList(list);
		JSONArray property = json.optJSONArray("property");
		List<Property> p = new ArrayList<Property>();
		if(property != null && property.length() > 0) {
			for(int i = 0;i < property.length();i++) {
				JSONObject pobj = property.optJSONObject(i);
				Property ppt = new Property();
				ppt.setId(pobj.optString("id"));
				ppt.setName(pobj.optString("name"));
				ppt.setTitle(pobj.optString("title"));
				ppt.setValue(pobj.optString("value"));
				p.add(ppt);
			}
		}
		pro.setPropertyList(p);
		return pro;
	}
	
	/**
	 * Parses exchange records three levels deep: the record, then its gids and product arrays,
	 * then each product's property array.
	 */
	public static List<ExchangeProduct> parseRecordList(JSONArray array) {
		List<ExchangeProduct> list = new ArrayList<ExchangeProduct>();
		for(int i = 0;i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			ExchangeProduct product = new ExchangeProduct();
			product.setOrder_id(json.optString("order_id"));
			product.setOrder_no(json.optString("order_no"));
			product.setMoney(json.optString("money"));
			product.setTotal(json.optString("total"));
			product.setTqb(json.optString("tqb"));
			product.setClaim(json.optString("claim"));
			product.setPostage(json.optString("postage"));
			JSONArray gidsArray = json.optJSONArray("gids");
			List<Goods> goodList = new ArrayList<Goods>();
			// setGoodList is only called when gids has entries; otherwise the record keeps
			// whatever value ExchangeProduct starts with. The same holds for setProList below.
			if(gidsArray != null && gidsArray.length() > 0) {
				for(int j = 0;j < gidsArray.length(); j++) {
					JSONObject goodObj = gidsArray.optJSONObject(j);
					Goods good = new Goods();
					good.setColor(goodObj.optString("color"));
					good.setGid(goodObj.optString("gid"));
					good.setNum(goodObj.optString("num"));
					good.setSize(goodObj.optString("size"));
					goodList.add(good);
				}
				product.setGoodList(goodList);
			}
			JSONArray proArray = json.optJSONArray("product");
			List<Product> proList = new ArrayList<Product>();
			if(proArray != null && proArray.length() > 0) {
				for(int j = 0;j < proArray.length();j++) {
					JSONObject proObj = proArray.optJSONObject(j);
					Product pro = new Product();
					pro.setHeadpic(proObj.optString("headpic"));
					pro.setName(proObj.optString("name"));
					pro.setPricex(proObj.optString("pricex"));
					pro.setProduct_id(proObj.optString("product_id"));
					JSONArray propertyArray = proObj.optJSONArray("property");
					List<SimpleProperty> mList = new ArrayList<SimpleProperty>();
					if(propertyArray != null && propertyArray.length() > 0) {
						for(int k = 0;k < propertyArray.length();k++) {
							JSONObject ppt = propertyArray.optJSONObject(k);
							SimpleProperty sppt = new SimpleProperty();
							sppt.setId(ppt.optString("id"));
							sppt.setTitle(ppt.optString("title"));
							// The JSON key is value but the setter is setValues; PropertyAdapter
							// later shows this string.
							sppt.setValues(ppt.optString("value"));
							mList.add(sppt);
						}
					}
					pro.setList(mList);
					proList.add(pro);
				}
				product.setProList(proList);
			}
			list.add(product);
		}
		return list;
	}
	
	/**
	 * Copies the order fields, with take_address going to setTakeAdderss, then builds the product
	 * list; unlike parseRecordList, setList is called even when the product array is missing or
	 * empty.
	 */
	public static OrderDetail parseOrderDetail(JSONObject json) {
		OrderDetail order = new OrderDetail();
		order.setName(json.optString("name"));
		order.setTel(json.optString("tel"));
		order.setAddress(json.optString("address"));
		order.setOrder_no(json.optString("order_no"));
		order.setType(json.optString("type"));
		order.setStatus(json.optString("status"));
		order.setPay_time(json.optString("pay_time"));
		order.setClaim(json.optString("claim"));
		order.setPayment(json.optString("payment"));
		order.setExpress(json.optString("express"));
		order.setInfo(json.optString("info"));
		order.setPostage(json.optString("postage"));
		order.setTotal(json.optString("total"));
		order.setTqb(json.optString("tqb"));
		order.setMoney(json.optString("money"));
		order.setFinish_time(json.optString("finish_time"));
	    order.setRemark(json.optString("remark"));
		order.setTakeAdderss(json.optString("take_address"));
		JSONArray proArray = json.optJSONArray("product");
		List<OrderDetailProduct> list = new ArrayList<OrderDetailProduct>();
		if(proArray != null && proArray.length() > 0) {
			for(int i = 0;i < proArray.length();i++) {
				OrderDetailProduct pro = new OrderDetailProduct();
				JSONObject obj = proArray.optJSONObject(i);
				pro.setHeadpic(obj.optString("headpic"));
				pro.setName(obj.optString("name"));
				pro.setNum(obj.optString("num"));
				pro.setPricex(obj.optString("pricex"));
				pro.setProduct_id(obj.optString("product_id"));
				// Each ordered product's property array becomes SimpleProperty entries, using the
				// same key mapping as parseRecordList.
				JSONArray propertyArray = obj.optJSONArray("property");
				List<SimpleProperty> mList = new ArrayList<SimpleProperty>();
				if(propertyArray != null && propertyArray.length() > 0) {
					for(int j = 0;j < propertyArray.length(); j++) {
						JSONObject ppt = propertyArray.optJSONObject(j);
						SimpleProperty sppt = new SimpleProperty();
						sppt.setId(ppt.optString("id"));
						sppt.setTitle(ppt.optString("title"));
						sppt.setValues(ppt.optString("value"));
						mList.add(sppt);
					}
				}
				pro.setList(mList);
				list.add(pro);
			}
		}
		order.setList(list);
		return order;
	}
}
