/*
 * Names permission scopes as enum constants and exposes a fixed selection of five of them as
 * strings. Each toString() call yields the constant's name unchanged, so the list holds exactly
 * the identifiers written here.
 */
package com.velsavia.classes;

import java.util.Arrays;
import java.util.List;

public class Permissions
{
	/**
	 * Names such as user_actions__music keep their double underscore in any string built from
	 * them.
	 */
	public enum Scope
    {
		offline_access,
		email,
		read_friendlists,
		read_insights,
		read_mailbox,
		read_requests,
		read_stream,
		xmpp_login,
		user_online_presence,
		friends_online_presence,
		user_about_me,
		friends_about_me,
		user_activities,
		friends_activities,
		user_birthday,
		friends_birthday,
		user_checkins,
		friends_checkins,
		user_education_history,
		friends_education_history,
		user_events,
		friends_events,
		user_groups,
		friends_groups,
		user_hometown,
		friends_hometown,
		user_interests,
		friends_interests,
		user_likes,
		friends_likes,
		user_location,
		friends_location,
		user_notes,
		friends_notes,
		user_photos,
		friends_photos,
		user_questions,
		friends_questions,
		user_relationships,
		friends_relationships,
		user_relationship_details,
		friends_relationship_details,
		user_religion_politics,
		friends_religion_politics,
		user_status,
		friends_status,
		user_subscriptions,
		friends_subscriptions,
		user_videos,
		friends_videos,
		user_website,
		friends_website,
		user_work_history,
		friends_work_history,
		publish_actions,
		publish_stream,
		user_actions__music,
		friends_actions__music,
		user_actions__news,
		friends_actions__news,
		user_actions__video,
		friends_actions__video,
		user_games_activity,
		friends_games_activity,
		manage_pages,
	};
	
	/**
	 * Arrays.asList returns a fixed-size list: add or remove throws UnsupportedOperationException,
	 * while set still replaces elements. final fixes only the reference.
	 */
	final public static List<String> list = Arrays.asList(
			Scope.offline_access.toString(), 
			Scope.email.toString(), 
			Scope.read_friendlists.toString(), 
			Scope.publish_actions.toString(), 
			Scope.publish_stream.toString());
	
}
