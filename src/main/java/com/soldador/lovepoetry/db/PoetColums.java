/*
 * Column-name constants for tb_poet, concatenated by DataBase.createPoetTable into its CREATE
 * TABLE statement, so changing one renames that column only for newly created databases. SQLite
 * matches column names without regard to case, so mixed-case values such as NICK_NAME still match
 * lower-case spellings.
 */
package com.soldador.lovepoetry.db;

public class PoetColums {
	//诗人ID
	public static final String POET_ID = "poet_id";
	//诗人姓名
	public static final String POET_NAME = "poet_name";
	//诗人的昵称
	public static final String NICK_NAME = "NICK_NAME";
	//诗人的称谓
	public static final String CALL = "call";
	//诗人任职
	public static final String EXTRA = "extra";
	//朝代id
	public static final String DYNASTY = "dynasty";
	//朝代的称谓
	public static final String DYNASTY_CAPTION = "dynasty_Caption";
	//诗人的其出生，哪里人，死亡时间
	public static final String BIRTH2DEATH = "birth2death";
	//诗人称号的介绍
	public static final String NICK_DESC = "nick_desc";
	//诗人篆书的出自
	public static final String XIAOZHUAN = "xiaozhuan";
	//诗人的新诗
	public static final String RHESIS = "rhesis";
	//诗人的邮票
	public static final String CARD = "card";

	//诗人有背的诗词数
	public static final String HAS_POETRY_NUM = "has_poetry_num";
	
	//获得的星星数
	public static final String HAS_STAR = "has_star";

	//是否读过
	public static final String IS_READ = "is_read";

	//是否有新诗
	public static final String HAS_NEW_POETRY = "has_new_poetry";
}
