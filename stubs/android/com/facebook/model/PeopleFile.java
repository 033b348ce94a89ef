/*
 * Part of the Facebook SDK stand-in: the people that it answers for, read from a plain file. The
 * path is the system property facebook.people (stubs/data/people.txt by default). Each line is
 * "id;name;email"; the first is the signed-in user, the others are the friends. Lines starting
 * with # are comments.
 */
package com.facebook.model;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PeopleFile {
	private final Person me;
	private final ListOfObjects<GraphObject> friends = new ListOfObjects<GraphObject>();

	private PeopleFile(Person me) {
		this.me = me;
	}

	public static PeopleFile read() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(System.getProperty("facebook.people", "stubs/data/people.txt")), "UTF-8"));
		PeopleFile people = null;
		try {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				Person person = new Person(line.split(";"));
				if (people == null) {
					people = new PeopleFile(person);
				} else {
					people.friends.add(person);
				}
			}
		} finally {
			reader.close();
		}
		if (people == null) {
			throw new IOException("the people file names no user");
		}
		return people;
	}

	public GraphUser getMe() {
		return me;
	}

	public GraphMultiResult getFriends() {
		return new GraphMultiResult() {
			@Override
			public GraphObjectList<GraphObject> getData() {
				return friends;
			}

			@Override
			public Object getProperty(String propertyName) {
				return propertyName.equals("data") ? friends : null;
			}
		};
	}

	private static class Person implements GraphUser {
		private final Map<String, Object> properties = new HashMap<String, Object>();

		Person(String[] fields) {
			properties.put("id", fields[0].trim());
			properties.put("name", fields.length > 1 ? fields[1].trim() : "");
			if (fields.length > 2) {
				properties.put("email", fields[2].trim());
			}
		}

		@Override
		public Object getProperty(String propertyName) {
			return properties.get(propertyName);
		}

		@Override
		public String getId() {
			return (String) properties.get("id");
		}

		@Override
		public String getName() {
			return (String) properties.get("name");
		}
	}

	private static class ListOfObjects<T> extends ArrayList<T> implements GraphObjectList<T> {
		private static final long serialVersionUID = 1L;

		@Override
		public <U extends GraphObject> GraphObjectList<U> castToListOf(Class<U> graphObjectClass) {
			// In this stub castToListOf copies the items into a new list, casting each one, so a
			// later change to either list does not show in the other; the Facebook SDK instead
			// gives a view over the same data.
			ListOfObjects<U> res = new ListOfObjects<U>();
			for (T item : this) {
				res.add(graphObjectClass.cast(item));
			}
			return res;
		}
	}
}
