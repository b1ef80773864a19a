<?php
// Stand-in for the app's back end: GET search.php, a search by text and tags (q, t), or with p a
// page of all doubts; both kept to the domain and mtag given.
require __DIR__ . '/common.php';

$db = load();
$doubts = in_domain($db['doubts']);
if (isset($_GET['p'])) {
    reply(doubt_rows($db, page($doubts)));
    exit;
}
$q = param('q');
$wanted = array_filter(explode(',', param('t')), 'strlen');
$found = array_filter($doubts, function ($d) use ($q, $wanted) {
    $text = $q === '' || stripos($d['title'], $q) !== false || stripos($d['question'], $q) !== false;
    return $text && !array_diff($wanted, tag_list($d));
});
reply(doubt_rows($db, newest_first($found)));
