/*
 * Checks the questions section: only this app's polls are listed, answers reach the backend with
 * the user's phone and card, and a new idea is sent with the user's full name. It also checks that
 * a missing answer or missing text is refused and that the backend's refusal is shown. Each case
 * opens the section through openQuestions.
 */
package com.sydalor.eurorepar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** J12: polls of this app, one-choice and many-choice answers, a new idea, the help dialog. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest extends AppTest {

    private void openQuestions() {
        signedIn();
        mainMenu();
        section("llQuestions");
    }

    @Test
    public void pollsAreAnsweredAndAnIdeaIsSent() {
        openQuestions();
        assertEquals("(2)", screens.text("tvToolbarSubTitle"));
        // texts() puts the view's id name before each text, so this finds the poll title inside a
        // tvTitle view.
        assertTrue(screens.texts().contains("tvTitle: Оцените качество обслуживания"));
        assertTrue(!screens.texts().contains("Опрос другого приложения"));

        // In the one-choice poll the second tap replaces the first, so only answer[0] is sent,
        // holding "1".
        screens.tap("Оцените качество обслуживания").tap("Отлично").tap("Хорошо").click("btnOk");
        assertEquals("Ваш ответ на идею отправлен", screens.text("tvMessage"));
        screens.click("btnOk");
        // In the many-choice poll both choices are kept and sent as answer[0] = "0" and answer[1]
        // = "2".
        screens.tap("Какие услуги добавить?").tap("Мойка").tap("Шиномонтаж").click("btnOk");
        assertEquals("Ваш ответ на идею отправлен", screens.text("tvMessage"));
        screens.click("btnOk");
        // pollAnswers() holds the sent answers in order: the one-choice poll first, then the
        // many-choice one.
        Map<String, String> one = server.pollAnswers().get(0), many = server.pollAnswers().get(1);
        assertEquals("poll-1", one.get("uid"));
        assertEquals("1", one.get("answer[0]"));
        assertEquals(null, one.get("answer[1]"));
        assertEquals("poll-2", many.get("uid"));
        assertEquals("0", many.get("answer[0]"));
        assertEquals("2", many.get("answer[1]"));
        assertEquals("+79990000001", many.get("phone"));
        assertEquals("2900000000048", many.get("card"));

        screens.click("llAddQuestion").type("etQuestionTitle", "Кофе в зоне ожидания")
                .type("etQuestionDescription", "Поставить кофемашину");
        // The counter shows the typed description's length against 200: "Поставить кофемашину" is
        // 9 + 1 + 10 = 20 characters.
        assertEquals("20/200", screens.text("etQuestionDescriptionHelp"));
        screens.click("btnOk");
        assertTrue(screens.text("tvMessage").startsWith("Ваша идея отправлена на модерацию"));
        Map<String, String> idea = server.ideas().get(0);
        assertEquals("Кофе в зоне ожидания", idea.get("title"));
        assertEquals("Поставить кофемашину", idea.get("description"));
        // creator_name joins the profile's last name, name and patronymic with spaces.
        assertEquals("Петров Пётр Петрович", idea.get("creator_name"));
        assertEquals("Eurorepar", idea.get("tag"));
        screens.click("btnOk");

        screens.click("llQuestionsInfo");
        assertTrue(screens.texts().contains("В этом разделе можно предложить свою идею"));
        screens.click("btnOk");
        // After btnOk the help text is no longer among the shown texts.
        assertTrue(!screens.texts().contains("В этом разделе можно предложить свою идею"));
    }

    @Test
    public void missingAnswerOrTextIsRefusedAndTheBackendsRefusalShown() {
        openQuestions();
        screens.tap("Оцените качество обслуживания").click("btnOk");
        assertEquals("Нужно выбрать ответ", screens.text("tvMessage"));
        screens.click("btnOk");

        // A title without a description is refused on the device with "Указаны не все данные".
        screens.click("llAddQuestion").type("etQuestionTitle", "Кофе").click("btnOk");
        assertEquals("Указаны не все данные", screens.text("tvMessage"));
        screens.click("btnOk").click("ivClose");

        // A title made only of spaces passes that local check, yet sending fails with the error
        // message and nothing is recorded.
        screens.click("llAddQuestion").type("etQuestionTitle", "   ").type("etQuestionDescription", "Без названия").click("btnOk");
        assertEquals("Ошибка при отправлении идеи, попробуйте повторить попытку позже", screens.text("tvMessage"));
        // Neither the refused answer nor either of the ideas reached the backend's records.
        assertTrue(server.pollAnswers().isEmpty());
        assertTrue(server.ideas().isEmpty());
    }
}
