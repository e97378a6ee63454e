/*
 * Command that reads name and age from its JSON data into an inner bean and shows them in a toast.
 * Invalid JSON leaves the bean at its defaults, a null name and age 0.
 */
package com.obdera.frame.jpush.impl;

import android.content.Context;
import android.widget.Toast;

import com.obdera.frame.jpush.core.Command;

import org.json.JSONException;
import org.json.JSONObject;

public class TestCommand extends Command {
	private TestBean bean = new TestBean();

	@Override
	public void exe(Context context) {
		if(null!=bean){
			parseData();
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(context, String.format("name is %s,age is %d", bean.name,bean.age), 0).show();
		}
	}
	
	private void parseData(){
		JSONObject jObj = null;
		try {
			jObj = new JSONObject(data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (jObj == null) {
			return;
		}
		bean.name = jObj.optString("name","");
		// Missing keys give an empty name and age 0.
		bean.age = jObj.optInt("age", 0);
	}
	
	public class TestBean{
		public int age;
		public String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getAge() {
			return age;
		}

		public void setAge(int age) {
			this.age = age;
		}
	}

}
