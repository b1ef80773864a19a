<?php
// Stand-in for the app's back end: the study questions, as a page (list) or one by id.
require __DIR__ . '/common.php';

$db = load();
if (isset($_GET['list'])) {
    reply(array_map(function ($q) {
        return ['id' => $q['id'], 'title' => $q['title'], 'tags' => $q['tags']];
    }, page($db['bank'])));
} else {
    $q = find($db['bank'], param('id'));
    reply(['id' => $q['id'], 'title' => $q['title'], 'question' => $q['question'], 'answer' => $q['answer']]);
}
