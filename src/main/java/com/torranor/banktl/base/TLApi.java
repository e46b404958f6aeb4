/*
 * Holds the client's server addresses as string constants: one base script address, a folder for
 * downloaded files, share-page prefixes and a long run of endpoints. Every endpoint is the base
 * address followed by a query that names a controller with c and an action with a. So the c and a
 * pair is the only thing that tells two endpoints apart. Callers read the constants directly,
 * because the class has no methods and no state beyond these values. Share prefixes end in an
 * empty id= parameter, while endpoint strings end right after the action name.
 */
package com.torranor.banktl.base;

import android.os.Environment;

/**
 * API and every endpoint built from it are compile-time constants, so the compiler copies their
 * values into each class that reads them, and editing the base means recompiling those callers
 * too. DOWNLOAD_PATH calls Environment, so it is not a constant: it is worked out once, when this
 * class is first initialized, and keeps that value for the rest of the process. Reading only the
 * compile-time constants does not initialize the class. The path ends in a slash, so a file name
 * can be appended directly.
 */
public class TLApi {
    /** 平台*/
    public static final String API = "https://learning.example/academy/app/index.php";


    /** 下载文件路径*/
    public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/academy/download/";

    /** 分享kecheng*/
    public static final String SHARE_CourseDetail = "http://learning.example/academy/share/index.php?module=coursedetail&id=";
    /**
     * Like the course prefix above it, each share prefix stops at an empty id= parameter, so the
     * caller joins the item id straight on the end; id 42 gives ...module=wendadetail&id=42. These
     * prefixes are written out in full rather than built from API, and they point at a different
     * script, so changing API leaves them as they are.
     */
    public static final String SHARE_WendaDetail = "http://learning.example/academy/share/index.php?module=wendadetail&id=";
    public static final String SHARE_TEACHERDAY = "http://learning.example/academy/share/index.php?module=teacherdaydetail&id=";
    public static final String SHARE_VOTEDetail = "http://learning.example/academy/share/index.php?module=votedetail&id=";
    public static final String SHARE_TopDetail = "http://learning.example/academy/share/index.php?module=topicdetail&id=";
    public static final String SHARE_COLUMN_ARTICLE = "http://learning.example/academy/share/index.php?module=columndetail&id=";


    /**
     * Each endpoint from here on already holds the '?' that starts the query, so callers adding
     * parameters must join them with '&': CHECK_UPDATE plus &x=1 ends
     * ...&a=checkVersionAction&x=1. A second '?' would instead become part of the value of a.
     */
    public static final String CHECK_UPDATE = API + "?c=Public&a=checkVersionAction";	                // 检测更新

    public static final String LOGIN = API + "?c=Public&a=loginAction";	                                // 用户登录

    /**
     * User actions are spread through the class rather than grouped, so searching for c=User finds
     * them all.
     */
    public static final String USER_INDEX = API + "?c=User&a=indexAction";                              // 个人中心

    public static final String MY_FEEDBACK = API + "?c=User&a=guestAction";                             // 意见反馈
    public static final String MY_SCORE_RULES = API + "?c=User&a=integralRuleAction";                   // 积分规则
    public static final String MY_ABOUT_US = API + "?c=User&a=aboutAction";                             // 关于我们

    /**
     * The three Index constants share one trailing comment but reach different actions
     * (getIndexAction, getNewKechengAction and getSpecialListAction), so the name, not the
     * comment, tells them apart.
     */
    public static final String HOMEDATE = API + "?c=Index&a=getIndexAction";														//首页

    public static final String HOMEDATE_NEW_COURSE = API + "?c=Index&a=getNewKechengAction";														//首页
    public static final String HOME_MORE_SPECIAL = API + "?c=Index&a=getSpecialListAction";														//首页

    /**
     * Train actions appear here and again near the end in TRAIN_getTrainKechengList, and all of
     * them use c=Train.
     */
    public static final String TrainTrainIndexAction = API + "?c=Train&a=trainIndexAction";														//培训首页
    public static final String TRAIN_COURSE = API + "?c=Train&a=getListAction";												//我的培训-任务

    public static final String ALREADY_TRAIN = API + "?c=Train&a=getMyTrainDoneAction";                         // 完成的培训课程

    public static final String GetKechengCommentList = API + "?c=KechengComment&a=getListAction";     //课程评论列表


    public static final String TRAIN_NOTICE = API + "?c=Train&a=getTongZhiAction";                               	//通知公告列表
    /**
     * CIRCLE_QA and CIRCLE_QA_AREA hold the same string, Question with getListAction, so both
     * reach one action, and editing one does not change the other.
     */
    public static final String CIRCLE_QA = API + "?c=Question&a=getListAction";                                  //答疑区列表
    /**
     * The Teacherrate constants here, together with TeacherrateTeacherrateQrcodeGoTo further down,
     * follow the list, subject list, submit and QR-jump pattern that Peixunrate and Classrate
     * repeat.
     */
    public static final String CIRCLE_TEACHER = API + "?c=Teacherrate&a=getListAction";							 //我的考核：我的考核页面 老师评分 课程评分
    public static final String CIRCLE_TEACHER_SCORE = API + "?c=Teacherrate&a=getSubjectListAction";			//我的考核：获取老师考核列表
    public static final String CIRCLE_TEACHER_SCORE_SUBMIT = API + "?c=Teacherrate&a=addResultAction";			//我的考核：提交老师考核
    public static final String CIRCLE_TOPIC_LIST = API + "?c=Topic&a=getTopicListAction";							//知识专题列表
    public static final String CIRCLE_COLUMN = API + "?c=Special&a=getListAction";							//专栏列表
    public static final String CIRCLE_COLUMN_DETAIL = API + "?c=Special&a=getDetailAction";							//专栏详情
    public static final String CIRCLE_COLUMN_DETAIL_ZAN = API + "?c=Special&a=praiseAction";							//专栏详情-赞
    public static final String CIRCLE_COLUMN_COMMENT_LIST = API + "?c=Special&a=getCommentAction";							//专栏文章-评论列表
    public static final String CIRCLE_COLUMN_COMMENT_SUBMIT = API + "?c=Special&a=commentAction";							//专栏文章-评论
    public static final String CIRCLE_GETPRAISEANDCOMMENTLIST = API + "?c=Question&a=getPraiseAndCommentListAction";							//问答-赞和评论列表
    public static final String CIRCLE_MY_ANSWERS = API + "?c=Question&a=getMyAnswerListAction";							//我的回答
    public static final String CIRCLE_MY_QUESTIONS = API + "?c=Question&a=getMyQuestionListAction";							//我的提问
    public static final String CIRCLE_QA_AREA = API + "?c=Question&a=getListAction";							//答疑区列表
    public static final String CIRCLE_QA_AREA_ASK_QUESTION = API + "?c=Question&a=addQuestionAction";							//答疑区提问
    public static final String CIRCLE_QUESTION_AND_ANSWER = API + "?c=Question&a=questionIndexAction";							//问答首页

    /**
     * Its name says detail, but its action is getAnswerListAction; the question itself comes from
     * the getDetailAction constant three lines down.
     */
    public static final String CIRCLE_QUESTION_DETAIL = API + "?c=Question&a=getAnswerListAction";							//提问详情-底部回答列表
    public static final String CIRCLE_QUESTION_DETAIL_ZAN = API + "?c=Question&a=praiseAction";							//提问详情-赞
    public static final String CIRCLE_QUESTION_DETAIL_REPLY = API + "?c=Question&a=addAnswerAction";							//提问详情-回复提问
    public static final String CIRCLE_QUESTION_DETAIL_HEAD = API + "?c=Question&a=getDetailAction";							//提问详情-头部

    /**
     * The comment view pairs getAnswerDetailAction for the answer shown on top with
     * getCommentListAction below it, and replies go to addCommentAction.
     */
    public static final String CIRCLE_QUESTION_DETAIL_COMMENT_LIST_HEAD = API + "?c=Question&a=getAnswerDetailAction";							//提问详情-评论列表-头部
    public static final String CIRCLE_QUESTION_DETAIL_COMMENT_LIST = API + "?c=Question&a=getCommentListAction";							//提问详情-评论列表
    public static final String CIRCLE_QUESTION_DETAIL_COMMENT_REPLY = API + "?c=Question&a=addCommentAction";							//提问详情-评论回复

    /**
     * Vote-topic comments use their own VoteTopicComment controller, while detail, submit, the
     * voted check and the result use VoteTopic.
     */
    public static final String CIRCLE_TOPIC_VOTE_COMMENT_LIST = API + "?c=VoteTopicComment&a=getVoteTopicCommentListAction";							//话题投票-评论列表
    public static final String CIRCLE_TOPIC_VOTE_COMMENT_ADD = API + "?c=VoteTopicComment&a=addVoteTopicCommentAction";							//话题投票-提交话题评论
    public static final String CIRCLE_TOPIC_VOTE_DETAIL = API + "?c=VoteTopic&a=getVoteTopicDetailAction";							//话题投票详情
    public static final String CIRCLE_TOPIC_VOTE_SUBMIT = API + "?c=VoteTopic&a=addVoteResultAction";							//提交-话题投票结果
    /**
     * CheckTopicVoted breaks the upper-case naming of its neighbours but is built the same way.
     */
    public static final String CheckTopicVoted = API + "?c=VoteTopic&a=isVotedAction"; //话题投票是否已投票
    public static final String CIRCLE_TOPIC_VOTE_RESULT = API + "?c=VoteTopic&a=getVoteResultAction";							//话题投票结果

    /**
     * The Say group keeps its hot and new lists as two separate actions, not one action with a
     * sort value.
     */
    public static final String CIRCLE_TOPIC_KF_HOTLIST = API + "?c=Say&a=getSayHotListAction";							//知识漏斗-热门
    public static final String CIRCLE_TOPIC_KF_NEWLIST = API + "?c=Say&a=getSayNewListAction";							//知识漏斗-最新
    public static final String CIRCLE_TOPIC_KF_ADD = API + "?c=Say&a=addSayAction";							//知识漏斗-吐槽
    public static final String CIRCLE_TOPIC_KF_ZAN = API + "?c=Say&a=praiseAction";							//知识漏斗-赞
    public static final String CIRCLE_TOPIC_KF_DETAIL = API + "?c=Say&a=getSayTopicInfoAction";							//知识漏斗-话题详情

    /**
     * All Quiz actions share c=Quiz: fetching questions, submitting and reading the result here,
     * and the review lists below.
     */
    public static final String KECHENG_TEST = API + "?c=Quiz&a=getSubjectListAction";							//获取单元测试题目列表
    public static final String KECHENG_TEST_SUBMIT = API + "?c=Quiz&a=addAction";							//提交测试题目
    public static final String KECHENG_TEST_SCORE = API + "?c=Quiz&a=getResultAction";							//测试结果

    public static final String KECHENG_TEST_LOOK = API + "?c=Quiz&a=getMyQuizAction";							//我的课程-查看试题
    public static final String KECHENG_TEST_NOT_FULL = API + "?c=Quiz&a=getQuizNoFullScoreListAction";							//获取未满分试题
    public static final String KECHENG_TEST_ERROR = API + "?c=Quiz&a=getMyWrongAction";							//获取错题集


    /**
     * The two delete actions on TeacherdayMessage differ only in whether the action name targets a
     * message or a message comment.
     */
    public static final String TEACHER_DAY_COMMENT_DELETE = API + "?c=TeacherdayMessage&a=delTeacherdayMessageCommentAction";                               	//删除老师日留言评论
    public static final String TEACHER_DAY_DELETE = API + "?c=TeacherdayMessage&a=delTeacherdayMessageAction";                               	//删除老师日留言
    public static final String TEACHER_DAY_MSG_LOVE = API + "?c=TeacherdayMessage&a=loveAction";                               	//老师日留言赞
    public static final String TEACHER_DAY_MSG_DETAIL = API + "?c=TeacherdayMessage&a=getDetailAction";                               	//老师日留言-头部
    public static final String TEACHER_DAY_MSG_COMMENT_LIST = API + "?c=TeacherdayMessage&a=getCommentListAction";                               	//老师日留言-评论列表
    public static final String TEACHER_DAY_MSG_COMMENT_ADD = API + "?c=TeacherdayMessage&a=addCommentAction";                               	//老师日留言-提交评论
    /**
     * The list head comes from getPlatformVideoAction, which is a different action from the list
     * on the next line.
     */
    public static final String TEACHER_DAY_LIST_HEAD = API + "?c=TeacherdayMessage&a=getPlatformVideoAction";                              //平台老师相关视频-列表头部
    public static final String TEACHER_DAY_LIST = API + "?c=TeacherdayMessage&a=getListAction";                               	//老师日列表
    public static final String TEACHER_DAY_ADD_MSG = API + "?c=TeacherdayMessage&a=addTeacherdayMessageAction";                               	//发布老师日留言

    /**
     * STUDYHISTORY and UserHistory below are identical strings for historyAction, so either name
     * reaches the same action.
     */
    public static final String COMMENT_ME = API + "?c=User&a=commentmeAction";                               	//评论我的
    public static final String STUDYHISTORY = API + "?c=User&a=historyAction";                               	//学习历史
    public static final String UserHistory = API + "?c=User&a=historyAction";                               	//历程

    public static final String announcement = API + "?c=User&a=announcementAction";                               	//公告

    public static final String MY_COMMENT = API + "?c=User&a=mycommentAction";                               	//我的评论

    /**
     * Category actions are split between this line and the constants near the end:
     * KnowLedgeCategroys, GET_CATEGORY and MANAGER_FINANCE_CATEGORY.
     */
    public static final String CategorygetJobCategorys = API + "?c=Category&a=getJobCategorysAction";                               	//岗位

    public static final String KechengAddJubaoAction = API + "?c=KechengComment&a=addJubaoAction";                               	//举报课程

    /**
     * UserJifen is a controller of its own, separate from User, even though the score rules use
     * integralRuleAction under User.
     */
    public static final String UserJifenindex = API + "?c=UserJifen&a=indexAction";                               	//用户积分
    public static final String UserhaveRedUserCenter = API + "?c=User&a=haveRedUserCenterAction";                               	//个人中心是否有红点
    public static final String UserhaveRedStudyCenter = API + "?c=User&a=haveRedStudyCenterAction";                               	//学习中心是否有红点

    /**
     * Peixunrate and Classrate (the NewStaffRate_ names) expose the same list, subject and submit
     * actions and differ only in the QR-jump action name, so code handling both kinds can swap one
     * set of four for the other.
     */
    public static final String Peixunrate_List = API + "?c=Peixunrate&a=getListAction";                               	//考核列表
    public static final String Peixunrate_SubjectList = API + "?c=Peixunrate&a=getSubjectListAction";                               	//考核题目列表
    public static final String Peixunrate_SUBMIT = API + "?c=Peixunrate&a=addResultAction";                               	//考核提交
    public static final String Peixunrate_QrcodeGoTo = API + "?c=Peixunrate&a=PeixunrateQrcodeGoToAction";                               	//扫描二维码跳转考核

    /**
     * Despite the NewStaffRate name, these use c=Classrate, so match them by the query string, not
     * the name.
     */
    public static final String NewStaffRate_List = API + "?c=Classrate&a=getListAction";                               	//考核列表
    public static final String NewStaffRate_SubjectList = API + "?c=Classrate&a=getSubjectListAction";                               	//考核题目列表
    public static final String NewStaffRate_SUBMIT = API + "?c=Classrate&a=addResultAction";                               	//考核提交
    public static final String NewStaffRate_QrcodeGoTo = API + "?c=Classrate&a=ClassrateQrcodeGoToAction";                               	//扫描二维码跳转考核

    public static final String TeacherrateTeacherrateQrcodeGoTo = API + "?c=Teacherrate&a=TeacherrateQrcodeGoToAction";                               	//扫描二维码跳转老师考核

    /**
     * KnowLedgeCategroys reads from Category while the knowledge list comes from Kecheng, so the
     * two knowledge constants hit different controllers.
     */
    public static final String KnowLedgeCategroys = API + "?c=Category&a=getKnowledgeCategorysAction";                          //知识库分类
    public static final String KnowLedgeList = API + "?c=Kecheng&a=getKnowledgeListAction";                          //知识库数据列表

    /**
     * All the case-library constants use c=Kecheng, with separate actions for the head data, list,
     * newest list and contribution ranking.
     */
    public static final String KechengCaseHomeData = API + "?c=Kecheng&a=getCaseIndexAction";                          //案例库首页头部数据
    public static final String KechengCaseList = API + "?c=Kecheng&a=getCaseKechengListAction";                          //案例库列表
    public static final String KechengCaseHomeNewList = API + "?c=Kecheng&a=getNewCaseKechengAction";                          //案例库最新列表
    public static final String KechengCaseContributionPercent = API + "?c=Kecheng&a=getContributionPercentTopAction";                          //案例库贡献率
    public static final String KechengGetList = API + "?c=Kecheng&a=getListAction";                          //课程最新列表
    public static final String KechengGetDetail = API + "?c=Kecheng&a=getDetailAction";                          //课程详情
    public static final String KechengFavorite = API + "?c=Kecheng&a=favoriteAction";                          //课程收藏
    public static final String KechengLove = API + "?c=Kecheng&a=loveAction";                          //课程喜欢
    public static final String KechengMark = API + "?c=Kecheng&a=markAction";                          //课程标记
    public static final String KechengSetxuexioverAction = API + "?c=Kecheng&a=setxuexioverAction";                          //文字万能
    public static final String KechengSetxuexifileoverAction = API + "?c=Kecheng&a=setxuexifileoverAction";                          //文件万能
    /**
     * The KechengComment actions for adding, praising and deleting sit here, while its list
     * (GetKechengCommentList) and report (KechengAddJubaoAction) constants appear earlier.
     */
    public static final String KechengCommentAddcomment = API + "?c=KechengComment&a=addCommentAction";     //课程评论:提交
    public static final String KechengCommentPraise = API + "?c=KechengComment&a=praiseAction";     //课程评论:赞
    public static final String KechengCommentDeleteComment = API + "?c=KechengComment&a=delCommentAction";     //课程评论:删除评论
    public static final String KechenggetKechenghejiList = API + "?c=Kecheng&a=getKechenghejiListAction";     //获取课程合集
    /**
     * GET_CATEGORY and MANAGER_FINANCE_CATEGORY both use c=Category but call different actions.
     */
    public static final String GET_CATEGORY = API + "?c=Category&a=getCategorysAction";//获取分类
    public static final String MANAGER_FINANCE_CATEGORY = API + "?c=Category&a=getKechenghejiCategoryListAction";     //课程合集分类列表


    public static final String KechenggetJobList = API + "?c=Kecheng&a=getJobListAction";     //获取岗位列表


    /**
     * This Train endpoint is kept apart from the Train group near the top, but it is built the
     * same way.
     */
    public static final String TRAIN_getTrainKechengList = API + "?c=Train&a=getTrainKechengListAction";                               	//培训课程列表


    /**
     * GETUSERCOLLECT calls favoriteAction under User, the same action name as KechengFavorite but
     * under a different controller, so the two are distinct endpoints.
     */
    public static final String GETUSERINFO = API + "?c=User&a=userinfoAction";                                       // 用户信息
    public static final String GETUSERCOLLECT = API + "?c=User&a=favoriteAction";                                       // 用户收藏
    /**
     * Avatar and nickname changes are separate User actions, each with its own constant.
     */
    public static final String AVATAR_UPDATE = API + "?c=User&a=setAvatarAction";	     //更换头像

    public static final String NICK_NAME_EDIT = API + "?c=User&a=editnicknameAction";	 //更换昵称

    /**
     * The two search constants share c=Search and differ only in the action: getHotSearchAction
     * versus getHotSearchCaseAction.
     */
    public static final String HOTSEARCH = API + "?c=Search&a=getHotSearchAction";	 //获取热搜词汇

    public static final String HotSearchCase = API + "?c=Search&a=getHotSearchCaseAction";	 //获取热案例热搜词汇


}
